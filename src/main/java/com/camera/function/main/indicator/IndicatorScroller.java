/*
 * Shows a horizontal strip of tab labels, laid side by side with the selected one centered, and
 * moves them by scrolling its content through a Scroller. Callers start an animation on the public
 * scroller field and invalidate, and computeScroll then steps it frame by frame. When an animation
 * ends while IndicatorSelection flags automatic scrolling, a status callback fires two seconds
 * later.
 */
package com.camera.function.main.indicator;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

public class IndicatorScroller extends ViewGroup {

	public Scroller scroller;
	public int toIndex;
	public int fromIndex;
	public int scrollDuration = 250;
	public boolean clickEnabled = false;
	public ScrollStatusListener statusListener;
	/**
	 * Static, so once any instance has laid out, later layout passes of every instance keep the
	 * existing child positions and rely on scrolling instead.
	 */
	public static boolean laidOut;

	public IndicatorScroller(Context ctx, AttributeSet atts) {
		super(ctx, atts);
		scroller = new Scroller(ctx);
		laidOut = false;
	}

	@Override
	public void computeScroll() {
		// Each draw advances the animation and invalidates again, repeating until the Scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate(); // 需要重新绘制
		} else {
			if (IndicatorSelection.autoScroll) {
				// Removing before posting restarts the two-second wait on each call after the
				// animation ends, so the callback runs only once the strip has stayed still.
				handler.removeCallbacks(notifyRunnable);
				handler.postDelayed(notifyRunnable, 2000);
			}
		}
		super.computeScroll();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// l = left; r = right; t = top; b = bottom (screen coordinates)
		if (laidOut) return;
		laidOut = true;
		int childCount = getChildCount();
		// The first pass sums the widths of the tabs before the selected one, so the first tab can
		// start that far left of the centered slot. Example: width 720, current 2 and widths 100,
		// 120, 140 give a skipped width of 220 and a first left of (720 - 140) / 2 - 220 = 70,
		// which puts tab 2 at 290.
		int left = 0; int right = 0; int skippedWidth = 0;
		int curent = IndicatorSelection.getCurrentIndex();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);// 得到子View
			int width = view.getMeasuredWidth();// 得到子View的宽度
			if (i < curent) {
				skippedWidth += width;
			}
		}
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);// 得到子View
			if (i != 0) {
				// Reads the right edge just assigned to the previous child, so the tabs are
				// chained without gaps.
				left = getChildAt(i - 1).getRight();
				right = left + view.getMeasuredWidth();// 设置右边的距离
			} else {
				//偏移量skippedWidth
				left = (getWidth() - getChildAt(curent).getMeasuredWidth()) / 2 - skippedWidth;
				right = left + view.getMeasuredWidth();// 设置右边的距离
			}
			view.layout(left, t, right, b);// 设置子View的位置
		}
		((TextView)getChildAt(curent)).setTextColor(Color.parseColor("#FF1996FF"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// 设置视图尺寸

		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
	}

	public void setIsClickEnable(boolean isEnabled) {
		this.clickEnabled = isEnabled;
	}

	// 拦截 TouchMotionEvent 事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 返回true:则传给onTouchEvent()方法
		// 返回false:则跳过onTouchEvent()传给其子View的onInterceptTouchEvent方法
		return !clickEnabled;
	}
	public void setOnScrollerViewStausChange(ScrollStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public final void highlightTabs(int current, int m) {
		TextView currentText = (TextView) getChildAt(current);
		if (currentText != null) {
			currentText.setTextColor(Color.WHITE);
		}
		TextView twoText = (TextView) getChildAt(m);
		if (twoText != null) {
			twoText.setTextColor(Color.parseColor("#FF1996FF"));
		}
	}

	Handler handler = new Handler();
	Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			if (statusListener != null) {
				statusListener.onStatusChange();
			}
		}
	};

	public interface ScrollStatusListener {

		void onStatusChange();

	}

}
