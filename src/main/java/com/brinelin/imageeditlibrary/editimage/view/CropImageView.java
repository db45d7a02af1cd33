/*
 * Keeps two rectangles in view coordinates: bitmapRect, the photo's bounds on screen, and
 * cropRect, the frame. setCropRect or setRatioCropRect sets both. A touch then either resizes from
 * the corner found on ACTION_DOWN or moves the whole frame, always clamped to bitmapRect.
 * getCropRect hands out a copy for the caller to map to bitmap pixels, and onDraw shades the four
 * bands around the frame and strokes its outline.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;

/**
 * The crop frame over the photo: the outside is dimmed, the frame moves by dragging inside it and
 * resizes by its corners, keeping the chosen ratio (-1 = free) and staying inside the photo.
 */
public class CropImageView extends View {

    private final RectF bitmapRect = new RectF();
    private final RectF cropRect = new RectF();
    /**
     * Any value of 0 or below means free aspect; otherwise it is width divided by height.
     */
    private float ratio = -1f;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the side of the square hit box around each corner.
     */
    private final float touchSize;
    /**
     * The smallest side a corner drag can produce.
     */
    private final float minSize;
    /**
     * The corner grabbed on ACTION_DOWN, or -1 while the frame is being moved or nothing is
     * touched.
     */
    private int corner = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DimenUtil.dpToPx(context, 2));
        touchSize = DimenUtil.dpToPx(context, 24);
        minSize = DimenUtil.dpToPx(context, 40);
    }

    /** The photo's bounds on screen; the frame starts as all of it. */
    public void setCropRect(RectF rect) {
        if (rect == null) {
            return;
        }
        bitmapRect.set(rect);
        cropRect.set(rect);
        invalidate();
    }

    /** The largest frame of the ratio (width / height, -1 = free) centred in the photo. */
    public void setRatioCropRect(RectF rect, float ratio) {
        // The ratio is stored even when rect is null, so later corner drags still keep it.
        this.ratio = ratio;
        if (rect == null) {
            return;
        }
        bitmapRect.set(rect);
        if (ratio <= 0) {
            cropRect.set(rect);
        } else {
            // The frame is sized to the full width first and falls back to the height when too
            // tall. A 300x200 rect at ratio 1 gives h = 300 > 200, so the frame is 200x200,
            // centred.
            float w = rect.width(), h = w / ratio;
            if (h > rect.height()) {
                h = rect.height();
                w = h * ratio;
            }
            cropRect.set(rect.centerX() - w / 2, rect.centerY() - h / 2, rect.centerX() + w / 2, rect.centerY() + h / 2);
        }
        invalidate();
    }

    /** A copy of the frame in view coordinates. */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four bands cover the view outside the frame without overlapping: full width above and
        // below it, then strips left and right between its top and bottom.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, shadePaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = findCorner(x, y);
                lastX = x;
                lastY = y;
                // The gesture is taken only when it starts on a corner or inside the frame;
                // otherwise the view returns false and receives none of the gesture's later
                // events.
                return corner >= 0 || cropRect.contains(x, y);
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(x, y);
                } else {
                    // Each step is clamped between the room on the near side (zero or negative)
                    // and the room on the far side. With 10 px free left of the frame, a step of
                    // -30 moves it only -10.
                    float dx = Math.max(bitmapRect.left - cropRect.left, Math.min(bitmapRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(bitmapRect.top - cropRect.top, Math.min(bitmapRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // UP, CANCEL and every other action end a corner drag.
                corner = -1;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int findCorner(float x, float y) {
        // The array order matches the corner numbers. The first corner within touchSize on both
        // axes wins, which decides the case where a small frame's hit boxes overlap.
        float[] xs = {cropRect.left, cropRect.right, cropRect.right, cropRect.left};
        float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) < touchSize && Math.abs(y - ys[i]) < touchSize) {
                return i;
            }
        }
        return -1;
    }

    private void resize(float x, float y) {
        // The finger is clamped to the photo first; the corner opposite the grabbed one stays
        // fixed.
        x = Math.max(bitmapRect.left, Math.min(bitmapRect.right, x));
        y = Math.max(bitmapRect.top, Math.min(bitmapRect.bottom, y));
        boolean left = corner == 0 || corner == 3, top = corner == 0 || corner == 1;
        float fixedX = left ? cropRect.right : cropRect.left, fixedY = top ? cropRect.bottom : cropRect.top;
        // Neither side drops below minSize. If the finger crosses past the fixed corner, the frame
        // keeps growing on its original side and does not flip.
        float w = Math.max(minSize, Math.abs(x - fixedX)), h = Math.max(minSize, Math.abs(y - fixedY));
        if (ratio > 0) {
            // With a ratio, the height follows the width. If that height would pass the photo's
            // edge beyond the fixed corner, it is capped and the width recomputed: at ratio 2, a
            // width of 400 gives a height of 200, but with only 150 px of room the frame becomes
            // 300x150.
            h = w / ratio;
            float maxH = top ? fixedY - bitmapRect.top : bitmapRect.bottom - fixedY;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        // Left and top corners extend from the fixed edge toward smaller coordinates, the other
        // corners toward larger ones.
        cropRect.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }
}
