/*
 * A linear layout manager whose smooth scrolls take a fixed time per pixel. Every constructor runs
 * initScale once, multiplying speedFactor by the context's density. calculateSpeedPerPixel divides
 * by the display density again, so on the same display each pixel costs 0.8 ms.
 */
package com.base.common.helper;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class SpeedLinearLayoutManager extends LinearLayoutManager {
    private Context context;
    private float speedFactor = 0.8f;

    public SpeedLinearLayoutManager(Context context) {
        super(context);
        initScale(context);
    }

    public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initScale(context);
    }

    public SpeedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScale(context);
    }

    private void initScale(Context context) {
        this.context = context;
        float factor = 1;
        factor *= context.getResources().getDisplayMetrics().density;
        // Density 2.625 turns 0.8 into 2.1, and 2.1 / 2.625 is 0.8 ms per pixel, so a 500 px
        // scroll takes about 400 ms.
        speedFactor = speedFactor * factor;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return speedFactor / displayMetrics.density;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegating to the layout manager gives the scroller a direction that follows its
                // orientation and reverseLayout.
                return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        // A new scroller is built for each call, and starting it stops any smooth scroll already
        // running.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
