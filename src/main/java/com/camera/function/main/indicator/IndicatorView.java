/*
 * Wraps an inflated strip of six mode labels and moves the selection one or several tabs at a
 * time, keeping the shared index in IndicatorSelection. The single swipe steps, scrollPrev and
 * scrollNext, animate the IndicatorScroller by the distance between tab centers, recolor the old
 * and new tab, update the index and notify the IndicatorListener. Taps on a label go through
 * selectIndex instead, which animates by up to three tabs and announces the change with a local
 * broadcast. bindViews has to run after construction and before any scroll call, because it is the
 * only place the scroller field is assigned.
 */
package com.camera.function.main.indicator;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galaxys.camera4k.R;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.MarqueeTextView;

public class IndicatorView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private IndicatorScroller activeScroller;
	private IndicatorScroller scroller;
	private MarqueeTextView shortVideoView;
	private MarqueeTextView videoView;
	private MarqueeTextView photoView;

	private MarqueeTextView squareView;
	private MarqueeTextView fullscreenView;
	private MarqueeTextView manualView;
	public IndicatorListener listener;


	public IndicatorView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.indicator_view, this, true);
	}

	//初始化
	public void bindViews() {
		scroller = (IndicatorScroller) findViewById(R.id.indicator_scroller);
		shortVideoView = (MarqueeTextView) findViewById(com.galaxys.camera4k.R.id.short_video);
		videoView = (MarqueeTextView) findViewById(com.galaxys.camera4k.R.id.video);
		photoView = (MarqueeTextView) findViewById(com.galaxys.camera4k.R.id.photo);
		squareView = (MarqueeTextView) findViewById(com.galaxys.camera4k.R.id.square);
		fullscreenView = (MarqueeTextView) findViewById(com.galaxys.camera4k.R.id.fullscreen);
		manualView = (MarqueeTextView) findViewById(com.galaxys.camera4k.R.id.manual);
		shortVideoView.setOnClickListener(this);
		videoView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		squareView.setOnClickListener(this);
		fullscreenView.setOnClickListener(this);
		manualView.setOnClickListener(this);
	}


	// scroll back one tab by the width of the 2 tabs
	//缓慢滚动到某个位置
	public void scrollPrev(boolean isClick) {
		// Both single steps clear manualSelect, and isClick false marks the move as automatic so
		// the strip's finished-scroll callback fires later.
		IndicatorSelection.manualSelect = false;
		if (isClick) {
			IndicatorSelection.autoScroll = false;
		}else {
			IndicatorSelection.autoScroll = true;
		}
		
		activeScroller = scroller;
		// Here the previous tab is the destination: fromIndex holds the new index and toIndex
		// holds the current one.
		activeScroller.fromIndex = IndicatorSelection.getCurrentIndex() - 1;
		activeScroller.toIndex = IndicatorSelection.getCurrentIndex();
		// Adjacent tabs sit edge to edge, so the center-to-center distance is half of both widths:
		// widths 100 and 140 give 120, which is scrolled as -120.
		final int dif = Math.round((activeScroller.getChildAt(activeScroller.fromIndex).getWidth()
				+ activeScroller.getChildAt(activeScroller.toIndex).getWidth()) / 2f);
		activeScroller.scroller.startScroll(
				activeScroller.getScrollX(), 0, -dif, 0, activeScroller.scrollDuration);
		// Turns the tab being left white and colors the newly selected one.
		activeScroller.highlightTabs(activeScroller.toIndex, activeScroller.fromIndex);
		IndicatorSelection.setCurrentIndex(IndicatorSelection.getCurrentIndex() - 1);
		activeScroller.invalidate();
		if (listener != null) {
			// A click delivers the selection on the next pass of the message loop. A swipe
			// previews the index at once and confirms it after 950 ms, and removeCallbacks makes a
			// quick series of swipes confirm only the last one.
			if (isClick) {
				leftHandler.removeCallbacks(leftRunnable);
				leftHandler.post(leftRunnable);
			}else if (!isClick) {
				listener.onIndexPreview(activeScroller.fromIndex);
				leftHandler.removeCallbacks(leftRunnable);
				leftHandler.postDelayed(leftRunnable, 950);
			}
		}
	}
	Handler leftHandler = new Handler();
	/**
	 * Reads activeScroller.fromIndex when it runs, so it reports the index of the most recent
	 * backward step.
	 */
	Runnable leftRunnable = new Runnable() {
		@Override
		public void run() {
			listener.onIndexSelected(activeScroller.fromIndex);
		}
	};

	// scroll forward one tab by the width of the 2 tabs
	//缓慢滚动到某个位置
	public void scrollNext(boolean isClick) {
		IndicatorSelection.manualSelect = false;
		if (isClick) {
			IndicatorSelection.autoScroll = false;
		}else {
			IndicatorSelection.autoScroll = true;
		}
		activeScroller = scroller;
		// Mirrors scrollPrev, with the current tab as fromIndex and the next as toIndex, and
		// scrolls by the positive center distance.
		activeScroller.fromIndex = IndicatorSelection.getCurrentIndex();
		activeScroller.toIndex = IndicatorSelection.getCurrentIndex() + 1;
		final int dif = Math.round((activeScroller.getChildAt(activeScroller.fromIndex).getWidth()
				+ activeScroller.getChildAt(activeScroller.toIndex).getWidth()) / 2f);
		activeScroller.scroller.startScroll(
				activeScroller.getScrollX(), 0, dif, 0, activeScroller.scrollDuration);
		activeScroller.highlightTabs(activeScroller.fromIndex, activeScroller.toIndex);
		IndicatorSelection.setCurrentIndex(IndicatorSelection.getCurrentIndex() + 1);
		activeScroller.invalidate();
		if (listener != null) {
			if (isClick) {
				rightHandler.removeCallbacks(rightRunnable);
				rightHandler.post(rightRunnable);
			}else if (!isClick) {
				listener.onIndexPreview(activeScroller.toIndex);
				rightHandler.removeCallbacks(rightRunnable);
				rightHandler.postDelayed(rightRunnable, 950);
			}
		}
	}

	Handler rightHandler = new Handler();
	/**
	 * Reads toIndex at run time, which is the index reached by the most recent forward step.
	 */
	Runnable rightRunnable = new Runnable() {
		@Override
		public void run() {
			listener.onIndexSelected(activeScroller.toIndex);
		}
	};

	/**
	 * Scrolls  IndicatorScroller to a 
	 * tab that's the number passed as an argument 
	 * tabs left of the currently selected tab
	 */
	//缓慢滚动到某个位置(无级位数limit)
	public void scrollBackBy(int limit) {
		IndicatorScroller activeScroller = scroller;
		activeScroller.fromIndex = IndicatorSelection.getCurrentIndex() - limit;
		activeScroller.toIndex = IndicatorSelection.getCurrentIndex();
		// Uses actual child positions rather than widths alone, so any number of tabs works: a
		// fromIndex tab at left 0 with width 100 (center 50) and a toIndex tab at left 220 with
		// width 120 (center 280) give 230.
		final int dif = Math.round(activeScroller.getChildAt(activeScroller.toIndex).getLeft()
															   + activeScroller.getChildAt(activeScroller.toIndex).getWidth() / 2f
															   - activeScroller.getChildAt(activeScroller.fromIndex).getWidth() / 2f
															   - activeScroller.getChildAt(activeScroller.fromIndex).getLeft());
		activeScroller.scroller.startScroll(
				activeScroller.getScrollX(), 0, -dif, 0, activeScroller.scrollDuration);
		activeScroller.highlightTabs(activeScroller.toIndex, activeScroller.fromIndex);
		// Unlike the single steps, no listener is notified here; selectIndex reports the change by
		// broadcast.
		IndicatorSelection.setCurrentIndex(IndicatorSelection.getCurrentIndex() - limit);
		activeScroller.invalidate();
	}


	/**
	 * Scrolls  IndicatorScroller to a
	 * tab that's the number passed as an argument
	 * tabs right of the currently selected tab
	 */
	//缓慢滚动到某个位置(无级位数limit)
	public void scrollForwardBy(int limit) {
		IndicatorScroller activeScroller = scroller;
		activeScroller.fromIndex = IndicatorSelection.getCurrentIndex();
		activeScroller.toIndex = IndicatorSelection.getCurrentIndex() + limit;
		// Same center-to-center distance as scrollBackBy, scrolled in the positive direction.
		final int dif = Math.round(activeScroller.getChildAt(activeScroller.toIndex).getLeft()
															   + activeScroller.getChildAt(activeScroller.toIndex).getWidth() / 2f
															   - activeScroller.getChildAt(activeScroller.fromIndex).getWidth() / 2f
															   - activeScroller.getChildAt(activeScroller.fromIndex).getLeft());
		activeScroller.scroller.startScroll(
				activeScroller.getScrollX(), 0, dif, 0, activeScroller.scrollDuration);
		activeScroller.highlightTabs(activeScroller.fromIndex, activeScroller.toIndex);
		IndicatorSelection.setCurrentIndex(IndicatorSelection.getCurrentIndex() + limit);
		activeScroller.invalidate();
	}

	//指定滚动到某位置
	public void selectIndex(int index) {
		// An equal index does nothing, not even the broadcast.
		if (IndicatorSelection.getCurrentIndex() == index ) return;
		// Only gaps of one to three tabs animate; a larger gap moves nothing but still reaches the
		// flag update and the broadcast below.
		if (IndicatorSelection.getCurrentIndex() > index) {
			if (IndicatorSelection.getCurrentIndex() - index == 1) {
				scrollBackBy(1);
			}else if (IndicatorSelection.getCurrentIndex() - index == 2) {
				scrollBackBy(2);
			}else if (IndicatorSelection.getCurrentIndex() - index == 3) {
				scrollBackBy(3);
			}
		}else if (IndicatorSelection.getCurrentIndex() < index) {
			if (index - IndicatorSelection.getCurrentIndex() == 1) {
				scrollForwardBy(1);
			}else if (index - IndicatorSelection.getCurrentIndex() == 2) {
				scrollForwardBy(2);
			}else if (index - IndicatorSelection.getCurrentIndex() == 3) {
				scrollForwardBy(3);
			}
		}
		// Marks the move as a manual pick, so a finished scroll does not trigger
		// IndicatorScroller's delayed status callback.
		IndicatorSelection.autoScroll = false;
		IndicatorSelection.manualSelect = true;
		// Goes through the application's LocalBroadcastManager, so the broadcast stays within this
		// process.
		LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(new Intent("click_indicator_btn"));
	}
	
	@Override
	public void onClick(View v) {
		// Maps each label to a fixed position, from 0 for short video through 5 for manual, and
		// selectIndex uses that position as the child index in the scroller.
		switch (v.getId()) {
			case com.galaxys.camera4k.R.id.short_video : 
				selectIndex(0);
				break;
			case com.galaxys.camera4k.R.id.video : 
				selectIndex(1);
				break;
			case com.galaxys.camera4k.R.id.photo : 
				selectIndex(2);
				break;
			case com.galaxys.camera4k.R.id.square : 
				selectIndex(3);
				break;
			case com.galaxys.camera4k.R.id.fullscreen : 
				selectIndex(4);
				break;
			case com.galaxys.camera4k.R.id.manual : 
				selectIndex(5);
				break;
			default : 
				break;
		}
	}

	public IndicatorScroller getIndicatorScroller() {
		return scroller;
	}

	public void setOnScrollerViewStausChange(IndicatorListener listener) {
		this.listener = listener;
	}

	public interface IndicatorListener {

		void onIndexSelected(int index);

		void onIndexPreview(int index);

	}

}
