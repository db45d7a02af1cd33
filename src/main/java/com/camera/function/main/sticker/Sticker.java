/*
 * Holds one sticker's bitmap, its placement matrix and a set of parallel rects (frame, border,
 * icons, dots, touch areas) that must all move together. setImage must run before any other call,
 * because it builds the matrix and every rect from the bitmap and the container view. move,
 * scaleAndRotate, rotate and scaleByHandle then change the matrix and rebuild the rects. frame
 * stays axis-aligned, while the accumulated rotation turns only the hit-test copies and, in draw,
 * the canvas. The two icons are static and are decoded on the first construction.
 */
package com.camera.function.main.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.DisplayUtil;
import com.galaxys.camera4k.R;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;

// A single sticker on the preview, with its border, icons and handles.
public class Sticker {
	/**
	 * Drawn through matrix on every draw, selected or not.
	 */
	public Bitmap bitmap;
	/**
	 * Axis-aligned box of the scaled but unrotated bitmap; its center is the pivot for every scale
	 * and rotation.
	 */
	public RectF frame;
	public RectF topLeftDot;
	public RectF bottomRightDot;
	public RectF topLeftTouchRect;
	public RectF bottomRightTouchRect;
	/**
	 * Maps bitmap pixels to the view: the initial translate and scale, then every later
	 * post-translate, post-scale and post-rotate.
	 */
	public Matrix matrix;
	public RectF rotateRect;
	public RectF rotatedRotateRect;
	public RectF deleteRect;
	public RectF rotatedDeleteRect;
	/**
	 * The bitmap's full pixel bounds, set in setImage.
	 */
	public Rect bounds;
	/**
	 * frame grown by 25px on each side; icons and dots sit on its corners.
	 */
	RectF borderRect;
	/**
	 * Sized from the delete icon and used as the source rect for both icons in draw.
	 */
	private Rect iconSourceRect;
	/**
	 * Sum of every angle applied, in degrees. The matrix only receives increments, while the hit
	 * rects are rebuilt unrotated and then turned by this total.
	 */
	private float rotation = 0;
	/**
	 * Decoded once and shared by every StickerItem; later contexts never reload them.
	 */
	private static Bitmap deleteIcon;
	private static Bitmap rotateIcon;
	/**
	 * Half the side of each icon square, in pixels.
	 */
	private int iconOffset;
	private Paint borderPaint;
	private float initialWidth;
	/**
	 * Set by setImage; draw skips the decorations while it is false.
	 */
	boolean initialized = false;
	/**
	 * Screen density used to turn dp values into pixels here.
	 */
	private final float density;
	private Paint redPaint = new Paint();
	private Paint greenPaint = new Paint();
	/**
	 * 8dp rounded to pixels, for example 24px at density 3.
	 */
	private int dotRadius;
	private int touchRadius;
	private Paint dotPaint;
	/**
	 * Used only in setImage, to ask for the ratio mode of the container.
	 */
	private CameraPreviewActivity activity;
	// Border, icons and dots are drawn only while the sticker is selected.
	public boolean selected;

	public Sticker(Context context) {
		// Density must be read before the pixel sizes below are derived from it.
		density = context.getResources().getDisplayMetrics().density;
		borderPaint = new Paint();
		borderPaint.setColor(context.getResources().getColor(R.color.sticker_line_color));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(DimenUtil.dp2px(context, 0.35f));
		// The context must be a CameraPreviewActivity, otherwise this cast throws
		// ClassCastException.
		activity = (CameraPreviewActivity) context;
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Icons extend iconOffset on each side of a border corner, so each is 22dp square: 33px at
		// density 3.
		iconOffset = (int) (11.0 * density + 0.5);
		// (int) (8 * 3 + 0.5) = 24 at density 3.
		dotRadius = (int) (8 * density + 0.5f);
		// Touch areas are twice the dot size. At density 2, dots are 32px across and their touch
		// squares are 64px.
		touchRadius = 2 * dotRadius;

		redPaint.setColor(Color.RED);
		redPaint.setAlpha(120);
		greenPaint.setColor(Color.GREEN);
		greenPaint.setAlpha(120);

		// The null checks mean only the first sticker decodes the icons.
		if (deleteIcon == null) {
			deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete);
		}
		if (rotateIcon == null) {
			rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rotate);
		}
	}

	// Set the image.
	public void setImage(Bitmap bitmap, View containerView) {
		// Builds the matrix and every rect; move, draw and the transforms all depend on what is
		// created here.
		this.bitmap = bitmap;
		// Covers the whole bitmap, in its own pixels.
		bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// At most half of the container width.
		int width = Math.min(bitmap.getWidth(), (containerView.getWidth() >> 1));
		// Height keeps the bitmap's aspect ratio, truncated: an 800x600 bitmap in a 1080px-wide
		// container gets 540x405.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		// The container's size is passed as "height width", the format getRatioMode splits on.
		String currentAspect = activity.getRatioMode(containerView.getHeight() + " " + containerView.getWidth());
		int iconPlaceSpace = 0;
		// In ratio mode "fs" the sticker starts a further 50dp lower.
		if (currentAspect.equals("fs")) {
			iconPlaceSpace = (int) (50 * density + 0.5f);
		}
		// The start corner is 10dp plus two icon offsets from the edge: at density 3 that is 30 +
		// 66 = 96px.
		int startX = (int) (10 * density + 0.5f) + (2 * iconOffset);
		int startY = (int) (10 * density + 0.5f) + (2 * iconOffset) + iconPlaceSpace;
		// The frame has the fitted size; the bitmap itself is mapped into it by the matrix below.
		frame = new RectF(startX, startY, startX + width, startY + height);
		this.matrix = new Matrix();
		// Translating first and then scaling about (frame.left, frame.top) keeps the bitmap's
		// top-left corner pinned at the frame origin.
		this.matrix.postTranslate(frame.left, frame.top);
		this.matrix.postScale((float) width / (float) bitmap.getWidth(), (float) height / (float) bitmap.getHeight(), frame.left, frame.top);
		// Reference width for the 15% lower scale limit.
		initialWidth = frame.width();
		// From here on, draw may show the decorations once the sticker is selected.
		initialized = true;
		// This is a copy, so expanding it leaves frame unchanged.
		borderRect = new RectF(frame);
		// expand the borderRect
		expandBorder();
		// Set up the rectangles where the icons will appear based on the
		// default offset.
		iconSourceRect = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());

		// Delete icon sits at the top right of the sticker frame.
		deleteRect = new RectF(borderRect.right - iconOffset, borderRect.top - iconOffset, borderRect.right + iconOffset, borderRect.top + iconOffset);
		// Rotate icon sits diagonally from the delete icon.
		rotateRect = new RectF(borderRect.left - iconOffset, borderRect.bottom - iconOffset, borderRect.left + iconOffset, borderRect.bottom + iconOffset);
		// Setup two more frames which can be transformed to check for touches
		// on these
		// icons.
		this.rotatedRotateRect = new RectF(rotateRect);
		// deleteRect and rotateRect stay axis-aligned because draw() rotates the canvas. These
		// copies turn with the sticker for hit testing.
		this.rotatedDeleteRect = new RectF(deleteRect);

		// The dots at the top left and bottom right of the sticker.
		topLeftDot = new RectF(borderRect.left - dotRadius, borderRect.top - dotRadius, borderRect.left + dotRadius, borderRect.top + dotRadius);
		bottomRightDot = new RectF(borderRect.right - dotRadius, borderRect.bottom - dotRadius, borderRect.right + dotRadius, borderRect.bottom + dotRadius);
		// The touch areas for those dots.
		topLeftTouchRect = new RectF(borderRect.left - touchRadius, borderRect.top - touchRadius, borderRect.left + touchRadius, borderRect.top + touchRadius);
		bottomRightTouchRect = new RectF(borderRect.right - touchRadius, borderRect.bottom - touchRadius, borderRect.right + touchRadius, borderRect.bottom + touchRadius);
	}

	// Expand the borderRect by a fixed amount.
	private void expandBorder() {
		// These are raw pixels, not dp. The border grows equally on every side, so its center
		// stays the frame center, which draw() relies on.
		borderRect.left -= 25;
		borderRect.right += 25;
		borderRect.top -= 25;
		borderRect.bottom += 25;
	}

	// When moving, we simply repostion all of the rects.
	public void move(float dx, float dy) {
		// Every rect must move with the matrix; a rect left out here would drift away from the
		// image.
		matrix.postTranslate(dx, dy);
		frame.offset(dx, dy);
		borderRect.offset(dx, dy);
		deleteRect.offset(dx, dy);
		rotateRect.offset(dx, dy);
		rotatedRotateRect.offset(dx, dy);
		rotatedDeleteRect.offset(dx, dy);
		topLeftDot.offset(dx, dy);
		bottomRightDot.offset(dx, dy);
		topLeftTouchRect.offset(dx, dy);
		bottomRightTouchRect.offset(dx, dy);
	}

	// Scale and rotate a sticker based on the rotate icon.
	public void scaleAndRotate(float event1X, float event1Y, float event2X, float event2Y) {
		// event2X/Y are added to the rotate icon's center, so they are a drag displacement, not a
		// touch position. Scale and angle both come from the center-to-icon vector before and
		// after that drag.
		float frameCenterX = frame.centerX();
		float frameCenterY = frame.centerY();
		// This is the rotated copy, which sits where the icon shows on screen after earlier turns.
		float rotateCenterX = rotatedRotateRect.centerX();
		float rotateCenterY = rotatedRotateRect.centerY();
		// The difference between the rotate icon and the center of the sticker.
		float prevDiffX = rotateCenterX - frameCenterX;
		float prevDiffY = rotateCenterY - frameCenterY;
		// The difference between where the rotate icon new position and the
		// center of the sticker.
		float currDiffX = event2X + rotateCenterX - frameCenterX;
		float currDiffY = event2Y + rotateCenterY - frameCenterY;
		// The magnitudes of the vectors (distance of each point from the
		// center).
		float prevMag = (float) Math.sqrt(prevDiffX * prevDiffX + prevDiffY * prevDiffY);
		// Icon 100px from the center dragged 50px straight outward: currMag 150, prevMag 100,
		// scale 1.5. A drag ending exactly on the center gives currMag 0, scale 0 and newWidth 0,
		// so the 15% check returns before cosTheta would divide by it.
		float currMag = (float) Math.sqrt(currDiffX * currDiffX + currDiffY * currDiffY);
		// The difference between the magnitudes determines the scale factor.
		float scale = currMag / prevMag;
		// At half the screen width or more the scale falls back to 1 and only rotation applies.
		// Below 15% of initialWidth the call returns before scaling or rotating.
		float newWidth = frame.width() * scale;
		// But if the scale would be too large, don't scale.
		if (newWidth >= DisplayUtil.getScreenWidth() / 2)
			scale = 1.0f;
		// Additionally, prevent the user from setting the scale too small.
		if (newWidth / initialWidth < 0.15f)
			return;
		// Scale
		matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
		// frame stays axis-aligned and tracks only size and center; the angle lives in rotation.
		RectTransform.scaleRect(frame, scale);
		// The border, icons, dots and touch rects are rebuilt from the new frame with offsetTo,
		// which keeps their sizes. The rotated copies start unrotated again here and are turned
		// below by the full total.
		borderRect.set(frame);
		expandBorder();

		// repostion all of the objects
		rotateRect.offsetTo(borderRect.left - iconOffset, borderRect.bottom - iconOffset);
		deleteRect.offsetTo(borderRect.right - iconOffset, borderRect.top - iconOffset);
		rotatedRotateRect.offsetTo(borderRect.left - iconOffset, borderRect.bottom - iconOffset);
		rotatedDeleteRect.offsetTo(borderRect.right - iconOffset, borderRect.top - iconOffset);
		topLeftDot.offsetTo(borderRect.left - dotRadius, borderRect.top - dotRadius);
		bottomRightDot.offsetTo(borderRect.right - dotRadius, borderRect.bottom - dotRadius);
		topLeftTouchRect.offsetTo(borderRect.left - touchRadius, borderRect.top - touchRadius);
		bottomRightTouchRect.offsetTo(borderRect.right - touchRadius, borderRect.bottom - touchRadius);

		// Perform trig to determine the angle of the rotation.
		float cosTheta = ((prevDiffX * currDiffX + prevDiffY * currDiffY) / (prevMag * currMag));
		// Float rounding can push cosTheta just outside [-1, 1], where acos gives NaN. The scaling
		// above has already been applied by then.
		if (cosTheta > 1 || cosTheta < -1)
			cosTheta = Math.max(-1f, Math.min(1f, cosTheta));
		// The cross product's sign picks the direction. With y pointing down, prev (1,0) and curr
		// (0,1) give +90, a clockwise turn, as postRotate and canvas.rotate expect.
		float angle = (float) (prevDiffX * currDiffY - currDiffX * prevDiffY > 0 ? 1 : -1) * (float) Math.toDegrees(Math.acos(cosTheta));
		// The total is used below, because the copies were just rebuilt unrotated. topLeftDot and
		// bottomRightDot are never turned here; draw turns them with the canvas.
		rotation += angle;
		// Rotate the sticker's image matrix.
		matrix.postRotate(angle, frame.centerX(), frame.centerY());

		// Move the objects.
		RectTransform.rotateRect(rotatedRotateRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(rotatedDeleteRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(topLeftTouchRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(bottomRightTouchRect, frame.centerX(), frame.centerY(), rotation);
	}

	/**
	 * Adds a fixed angle in degrees. The matrix turns by the increment; the hit rects are rebuilt
	 * and turned by the accumulated total.
	 */
	public void rotate(int angle) {
		// Rebuilding from frame first clears the turns the hit rects already carry; turning them
		// by the new total then matches the matrix. For example, 90 followed by 90 leaves them at
		// 180.
		borderRect.set(frame);
		expandBorder();

		// repostion all of the objects
		rotateRect.offsetTo(borderRect.left - iconOffset, borderRect.bottom - iconOffset);
		deleteRect.offsetTo(borderRect.right - iconOffset, borderRect.top - iconOffset);
		rotatedRotateRect.offsetTo(borderRect.left - iconOffset, borderRect.bottom - iconOffset);
		rotatedDeleteRect.offsetTo(borderRect.right - iconOffset, borderRect.top - iconOffset);
		topLeftDot.offsetTo(borderRect.left - dotRadius, borderRect.top - dotRadius);
		bottomRightDot.offsetTo(borderRect.right - dotRadius, borderRect.bottom - dotRadius);
		topLeftTouchRect.offsetTo(borderRect.left - touchRadius, borderRect.top - touchRadius);
		bottomRightTouchRect.offsetTo(borderRect.right - touchRadius, borderRect.bottom - touchRadius);

		// Only the increment goes to the matrix, because it already carries the earlier turns.
		rotation += angle;
		matrix.postRotate(angle, frame.centerX(), frame.centerY());
		RectTransform.rotateRect(rotatedRotateRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(rotatedDeleteRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(topLeftTouchRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(bottomRightTouchRect, frame.centerX(), frame.centerY(), rotation);
	}

	/**
	 * handle 0 drags the top-left touch area, any other value the bottom-right one. Same limits as
	 * scaleAndRotate; rotation is unchanged.
	 */
	public void scaleByHandle(float event1X, float event1Y, float event2X, float event2Y, int handle) {

		float frameCenterX = frame.centerX();
		float frameCenterY = frame.centerY();
		RectF handleRect;
		// Both touch rects are already rotated, so the vector is measured from where the handle
		// shows on screen.
		if (handle == 0)
			handleRect = topLeftTouchRect;
		else
			handleRect = bottomRightTouchRect;
		float rotateCenterX = handleRect.centerX();
		float rotateCenterY = handleRect.centerY();
		// The difference between the handle and the center of the sticker.
		float prevDiffX = rotateCenterX - frameCenterX;
		float prevDiffY = rotateCenterY - frameCenterY;
		// The difference between where the handle new position and the
		// center of the sticker.
		float currDiffX = event2X + rotateCenterX - frameCenterX;
		float currDiffY = event2Y + rotateCenterY - frameCenterY;
		// The magnitudes of the vectors (distance of each point from the
		// center).
		float prevMag = (float) Math.sqrt(prevDiffX * prevDiffX + prevDiffY * prevDiffY);
		// A bottom-right handle 200px from the center dragged 100px back toward it gives 100 /
		// 200, a scale of 0.5.
		float currMag = (float) Math.sqrt(currDiffX * currDiffX + currDiffY * currDiffY);
		// The difference between the magnitudes determines the scale factor.
		float scale = currMag / prevMag;
		float newWidth = frame.width() * scale;
		// But if the scale would be too large, don't scale.
		if (newWidth >= DisplayUtil.getScreenWidth() / 2)
			scale = 1.0f;
		// Additionally, prevent the user from setting the scale too small.
		if (newWidth / initialWidth < 0.15f)
			return;
		matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
		RectTransform.scaleRect(frame, scale);
		borderRect.set(frame);
		expandBorder();

		// repostion all of the objects
		rotateRect.offsetTo(borderRect.left - iconOffset, borderRect.bottom - iconOffset);
		deleteRect.offsetTo(borderRect.right - iconOffset, borderRect.top - iconOffset);
		rotatedRotateRect.offsetTo(borderRect.left - iconOffset, borderRect.bottom - iconOffset);
		rotatedDeleteRect.offsetTo(borderRect.right - iconOffset, borderRect.top - iconOffset);

		topLeftDot.offsetTo(borderRect.left - dotRadius, borderRect.top - dotRadius);
		bottomRightDot.offsetTo(borderRect.right - dotRadius, borderRect.bottom - dotRadius);
		topLeftTouchRect.offsetTo(borderRect.left - touchRadius, borderRect.top - touchRadius);
		bottomRightTouchRect.offsetTo(borderRect.right - touchRadius, borderRect.bottom - touchRadius);

		// The unchanged total turns the rebuilt copies back onto the rotated corners.
		RectTransform.rotateRect(rotatedRotateRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(rotatedDeleteRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(topLeftTouchRect, frame.centerX(), frame.centerY(), rotation);
		RectTransform.rotateRect(bottomRightTouchRect, frame.centerX(), frame.centerY(), rotation);
	}

	/**
	 * The bitmap is always drawn; the border, icons and dots are drawn only while initialized and
	 * selected.
	 */
	public void draw(Canvas canvas) {
		// The bitmap is drawn before initialized is checked, so setImage must have run first.
		canvas.drawBitmap(bitmap, matrix, null);
		if (initialized && selected) {
			// save and restore keep the rotation from affecting whatever is drawn on this canvas
			// afterwards.
			canvas.save();
			// Decorations are laid out unrotated and turned here about the border center, which
			// equals the frame center.
			canvas.rotate(rotation, borderRect.centerX(), borderRect.centerY());
			canvas.drawRect(borderRect, borderPaint);
			canvas.drawBitmap(deleteIcon, iconSourceRect, deleteRect, null);
			canvas.drawBitmap(rotateIcon, iconSourceRect, rotateRect, null);
			dotPaint.setColor(Color.WHITE);
			// Each dot is a square of side 2 * dotRadius, so left plus radius is its center, which
			// is a border corner.
			canvas.drawCircle(topLeftDot.left + dotRadius, topLeftDot.top + dotRadius, dotRadius, dotPaint);
			canvas.drawCircle(bottomRightDot.left + dotRadius, bottomRightDot.top + dotRadius, dotRadius, dotPaint);
			canvas.restore();
		}
	}

	/**
	 * Turns a new sticker to the angle the camera's controls are turned to.
	 */
	public void applyConfig(int degrees) {
		rotate(degrees);
	}

	public RectF getFrame() {
		return frame;
	}
}
