/*
 * Draws a draggable button bitmap centred at a remembered point on the view and reports taps to a
 * listener. init decodes the default photo bitmap, measures the screen and reads the starting
 * centre from default shared preferences. onTouchEvent swaps to a pressed bitmap on a press inside
 * the button, moves the centre once the finger passes the touch slop, and on release either ends
 * the drag or fires the click. positionX, positionY and halfSize are shared by drawing, hit
 * testing and clamping, so all three must match the current bitmap.
 */
package com.camera.function.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.galaxys.camera4k.R;

public class FloatingCameraButton extends View {
	Context context;
	private Paint paint;
	private int touchSlop;
	private float touchDownX;
	private float touchDownY;
	private float positionX;
	private float positionY;
	/**
	 * Half the bitmap height, used for both axes, so the button is treated as a square of side 2 *
	 * halfSize around its centre.
	 */
	private float halfSize = 0;
	private int screenWidth;
	private int screenHeight;
	private OnFloatingCBClickListener listener;
	private Bitmap bitmap;

	/**
	 * Set once a move passes the touch slop; it stops the release from being taken as a click and
	 * is cleared on that release.
	 */
	private boolean dragged = false;

	private int imageRes;

	public FloatingCameraButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FloatingCameraButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public FloatingCameraButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		imageRes = R.drawable.ic_take_photo;

		bitmap = BitmapFactory.decodeResource(getResources(), imageRes);

		// Integer division happens before widening to float: a 121-pixel-high bitmap gives 60.
		halfSize = bitmap.getHeight() / 2;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		// With no saved position the button starts against the left edge (centre at halfSize) and
		// halfway down the screen.
		positionX = PreferenceManager.getDefaultSharedPreferences(context)
				.getFloat("float_button_position_x", halfSize);
		positionY = PreferenceManager.getDefaultSharedPreferences(context)
				.getFloat("float_button_position_y",
						screenHeight / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.RED);
		// Recomputed on each draw because setImageResource and the pressed swap can change the
		// bitmap and its height.
		halfSize = bitmap.getHeight() / 2;
		canvas.drawBitmap(bitmap, positionX - halfSize,
				positionY - halfSize, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.getVisibility() != View.VISIBLE) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			// Returning false for a press outside the square means the view does not take this
			// gesture, so its later move and up events are not handled here.
			if (touchDownY < positionY - halfSize
					|| touchDownY > positionY + halfSize
					|| touchDownX < positionX - halfSize
					|| touchDownX > positionX + halfSize) {
				return false;
			}
			bitmap = BitmapFactory.decodeResource(getResources(), getPressedRes());
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			// Movement within the touch slop on both axes leaves the button still, so a slightly
			// shaky tap still counts as a click.
			if (Math.abs(x - touchDownX) > touchSlop
					|| Math.abs(y - touchDownY) > touchSlop) {
				dragged = true;
				// Each axis is clamped on its own: with halfSize 60 and a screen width of 1080, x
				// is taken only for 60 < x < 1020, otherwise the old x is kept while y may still
				// follow the finger.
				if (x > halfSize && x < screenWidth - halfSize) {
					positionX = x;
				}
				if (y > halfSize && y < screenHeight - halfSize) {
					positionY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release without dragging counts as a click
			if (dragged) {
				dragged = false;
			} else {
				listener.onFloatingClick();
			}
			// The normal bitmap for imageRes is restored whether the gesture was a drag or a
			// click.
			bitmap = BitmapFactory.decodeResource(getResources(), imageRes);
			invalidate();
			return true;
		default:
			break;
		}
		invalidate();
		return true;
	}
	
	public void setOnFloatingCBClickListener(OnFloatingCBClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Later presses and releases also decode from this resource, so it sets both the idle look
	 * and, through getPressedRes, the pressed look.
	 */
	public void setImageResource(int imageRes) {
		this.imageRes = imageRes;
		bitmap = BitmapFactory.decodeResource(getResources(), imageRes);
		invalidate();
	}
	
	/**
	 * In either prime mode the record image maps to the prime record pressed image and every other
	 * image to the prime photo pressed one; otherwise photo, record and record-end map to their
	 * own pressed images, with the photo pressed image as the fallback.
	 */
	public int getPressedRes() {
		if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("take_filter_photo_to_prime", false)
				|| PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("take_sticker_photo_to_prime", false)) {
			switch (imageRes) {
			case R.drawable.ic_prime_record:
				return R.drawable.ic_prime_record_pressed;
			default:
				return R.drawable.ic_prime_take_photo_pressed;
			}	
		} else {
			switch (imageRes) {
			case R.drawable.ic_take_photo:
				return R.drawable.ic_take_photo_pressed;
			case R.drawable.ic_record:
				return R.drawable.ic_record_pressed;
			case R.drawable.ic_record_end:
				return R.drawable.ic_record_end_pressed;
			default:
				return R.drawable.ic_take_photo_pressed;
			}	
		}
		
	}

	public float getFloatButtonPositionX() {
		return positionX;
	}

	public float getFloatButtonPositionY() {
		return positionY;
	}
	
	interface OnFloatingCBClickListener {
		public abstract void onFloatingClick();
	}
}
