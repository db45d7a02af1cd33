/*
 * Draws a horizontal slider as a wedge that widens toward the right end, with a circular thumb
 * whose inner filled disc grows as the thumb moves right. Geometry comes from onLayout, which sets
 * viewHeight, viewWidth and trackEnd, and positions before that are meaningless. Touch events set
 * thumbX, clamp it, recompute thumbRadius and redraw. Progress is derived from thumbX in
 * getProgress, and setProgress maps a value back to thumbX. The listener hears start on down,
 * changes on move, and on up a non-user change followed by stop.
 */
package com.base.common.imageanim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义SeekBar
 */
public class MySeekBarView extends View {
	private int viewWidth;   //控件宽度
	private int viewHeight;   //控件高度
	/**
	 * Starts at 200 and can only go down, because setMax rejects values above the current max.
	 */
	private int max = 200;
	private int min = 0; //最大最小进度
	private int progress = 0;
	/**
	 * Field initializers run in order while viewHeight is still 0, so this starts as 1 and is only
	 * meaningful after onLayout replaces it with width minus half the height.
	 */
	private int trackEnd = viewHeight / 2 + 1;
	private Paint thumbPaint;
	private Paint pressPaint;
	private Paint backgroundPaint;
	private int thumbX; // X位置
	private int thumbRadius;
	private Path progressPath;
	private Path backgroundPath;
	private ProgressListener progressListener; //监听

	public MySeekBarView(Context context) {
		super(context);
		initPaints();
	}

	public MySeekBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public MySeekBarView(Context context,
                         AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	/**
	 * Maps a thumb x between viewHeight/2 and viewWidth - viewHeight/2 to a radius from 0 to
	 * viewHeight/2. Example: width 300, height 40, x 160 gives fraction = 140/260 ≈ 0.54 and radius 10
	 * after truncation.
	 */
	private int calculateRadius(int x) {
		float fraction = 1.0F * (x - viewHeight / 2)
				/ (viewWidth - viewHeight / 2 - viewHeight / 2);
		return (int) (fraction * viewHeight / 2.0F);
	}

	private void initPaints() {
		this.thumbPaint = new Paint();
		thumbPaint.setColor(-1459617793);
		this.thumbPaint.setDither(true);
		this.thumbPaint.setAntiAlias(true);
		this.thumbPaint.setStyle(Paint.Style.FILL);

		this.pressPaint = new Paint();
		this.pressPaint.setDither(true);
		this.pressPaint.setAntiAlias(true);
		this.pressPaint.setStyle(Paint.Style.FILL);
		this.pressPaint.setColor(-542411);

		this.backgroundPaint = new Paint();
		this.backgroundPaint.setDither(true);
		this.backgroundPaint.setAntiAlias(true);
		this.backgroundPaint.setStyle(Paint.Style.FILL);
		this.backgroundPaint.setColor(-8750727);

		this.progressPath = new Path();
		this.backgroundPath = new Path();
	}

	/**
	 * Keeps thumbX within [viewHeight/2, trackEnd]. With height 40 and width 300, trackEnd is 280,
	 * so a touch at x 5 becomes 20 and one at x 295 becomes 280.
	 */
	private void clampPosition() {
		if (thumbX <= viewHeight / 2)
			thumbX = viewHeight / 2;
		if (thumbX > trackEnd)
			thumbX = trackEnd;
		if (thumbX > trackEnd)
			thumbX = trackEnd;
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	/**
	 * Recomputes and overwrites the stored progress from thumbX on every call, scaling to 0..max
	 * without using min. With height 40, trackEnd 280 and thumbX 150, it gives 130/260*200 = 100.
	 * When max is 0, the last stored value is returned unchanged.
	 */
	public int getProgress() {
		if (max != 0)
			this.progress = (int) (1.0F * (thumbX - viewHeight / 2)
					/ (trackEnd - viewHeight / 2) * max);
		return this.progress;

	}

	/**
	 * Paints back to front: the right-end cap and background wedge, then the progress wedge over
	 * them, then the thumb circles.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Anti-aliasing and bitmap filtering smooth the
		// drawn circles and paths.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// A circle of half the height centred at trackEnd rounds off the wide right end of the
		// wedge.
		canvas.drawCircle(trackEnd, viewHeight / 2, viewHeight / 2,
				this.backgroundPaint);
		if (this.backgroundPath != null) {
			this.backgroundPath.reset();
			this.backgroundPath.moveTo(viewHeight / 2, viewHeight / 2);
			this.backgroundPath.lineTo(trackEnd, 0.0F);
			this.backgroundPath.lineTo(trackEnd, viewHeight);
			this.backgroundPath.close();
			canvas.drawPath(this.backgroundPath, this.backgroundPaint);
		}
		if (this.progressPath != null) {
			this.progressPath.reset();
			this.progressPath.moveTo(viewHeight / 2, viewHeight / 2);
			// The progress wedge's half-height at the thumb equals thumbRadius, so its right edge
			// matches the inner thumb disc.
			this.progressPath.lineTo(thumbX, viewHeight / 2 - thumbRadius);
			this.progressPath.lineTo(thumbX, viewHeight / 2 + thumbRadius);
			this.progressPath.close();
			canvas.drawPath(this.progressPath, this.pressPaint);
		}
		// At the right end the inner radius equals the outer one, so the thumb colour is drawn
		// last to stay on top. Elsewhere the smaller press-coloured disc is drawn over the full
		// thumb circle.
		if (this.thumbRadius == viewHeight / 2) {
			canvas.drawCircle(thumbX, viewHeight / 2, thumbRadius,
					this.pressPaint);
			canvas.drawCircle(thumbX, viewHeight / 2, viewHeight / 2,
					this.thumbPaint);
		} else {
			canvas.drawCircle(thumbX, viewHeight / 2, viewHeight / 2,
					this.thumbPaint);
			canvas.drawCircle(thumbX, viewHeight / 2, thumbRadius,
					this.pressPaint);
		}
	}

	/**
	 * Restores thumbX from the stored progress. With progress 100, max 200, width 300 and height
	 * 40, thumbX = 20 + 0.5*260 = 150 and the radius is 10.
	 */
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.viewHeight = (bottom - top);
		this.viewWidth = (right - left);
		this.trackEnd = Math.abs(viewWidth - viewHeight / 2);
		this.thumbX = (viewHeight / 2 + (int) (this.progress * 1.0F / max * (this.trackEnd - viewHeight / 2)));
		this.thumbRadius = calculateRadius(this.thumbX);
		this.progressPath.moveTo(0.0F, viewHeight / 2);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onSizeChanged(int w, int h, int oldw,
			int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change asks for a new layout, so trackEnd and thumbX are recomputed from the new
		// bounds before the redraw.
		requestLayout();
		invalidate();
	}

	/**
	 * Returning true for every action keeps the MOVE and UP events coming to this view. Any other
	 * action, such as a cancel, only redraws.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.thumbX = (int) event.getX();
			clampPosition();
			this.thumbRadius = calculateRadius(this.thumbX);
			if (this.progressListener != null)
				this.progressListener.onStartTrackingTouch(this);
			break;
		case MotionEvent.ACTION_MOVE:
			this.thumbX = (int) event.getX();
			clampPosition();
			this.thumbRadius = calculateRadius(this.thumbX);
			if (this.progressListener != null)
				this.progressListener.onProgressChanged(this,
						getProgress(), true);
			break;
		case MotionEvent.ACTION_UP:
			this.thumbX = (int) event.getX();
			clampPosition();
			this.thumbRadius = calculateRadius(this.thumbX);
			// Round-tripping through setProgress snaps thumbX to the integer progress. It also
			// fires onProgressChanged with fromUser false before onStopTrackingTouch.
			setProgress(getProgress());
			if (this.progressListener != null)
				this.progressListener.onStopTrackingTouch(this);
			break;
		}
		invalidate();
		return true;
	}

	public void setBackgroundPaintColor(int color) {
		this.backgroundPaint.setColor(color);
	}

	public void setMax(int max) {
		// Only accepts values between min and the current max, so max can only shrink.
		if ((max > this.max) || (max < this.min))
			return;
		this.max = max;
	}

	public void setMin(int min) {
		// Only accepts values between the current min and max, so min can only rise.
		if ((min > this.max) || (min < this.min))
			return;
		this.min = min;
	}

	public void setOnProgressChangedListener(
			ProgressListener listener) {
		this.progressListener = listener;
	}

	public void setPressPaintColor(int color) {
		this.pressPaint.setColor(color);
	}

	public void setProgress(int progress) {
		if (progress < this.min)
			this.progress = this.min;
		else if (progress > this.max)
			this.progress = this.max;
		else
			this.progress = progress;
		// Uses the same mapping as onLayout, based on progress/max, so values are placed as if the
		// range started at 0.
		this.thumbX = (viewHeight / 2 + (int) (1.0F * this.progress / max * (this.trackEnd - viewHeight / 2)));
		this.thumbRadius = calculateRadius(this.thumbX);
		if (this.progressListener != null)
			this.progressListener.onProgressChanged(this, this.progress, false);
		invalidate();
	}

	public void setThumbPaintColor(int color) {
		this.thumbPaint.setColor(color);
	}

	public static abstract interface ProgressListener {
		public abstract void onProgressChanged(
				MySeekBarView seekBar, int progress,
				boolean fromUser);

		public abstract void onStartTrackingTouch(
				MySeekBarView seekBar);

		public abstract void onStopTrackingTouch(
				MySeekBarView seekBar);
	}
}
