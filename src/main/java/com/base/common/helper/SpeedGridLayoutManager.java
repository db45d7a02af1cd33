/*
 * A grid layout manager whose smooth scrolls run at a fixed time per pixel. Its one constructor,
 * the attribute form, scales speedFactor by screen density once. calculateSpeedPerPixel later
 * divides that density back out.
 */
package com.base.common.helper;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class SpeedGridLayoutManager extends GridLayoutManager {
    private Context context;
    private float speedFactor = 0.5f;
    public SpeedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScale(context);
    }

    private void initScale(Context context) {
        this.context = context;
        float factor = 1;
        factor *= context.getResources().getDisplayMetrics().density;
        // With density 3 the factor becomes 1.5, and 1.5 / 3 gives 0.5 ms per pixel, so 1000 px
        // scroll in about 500 ms. Calling this a second time would compound the scale.
        speedFactor = speedFactor * factor;
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return speedFactor / displayMetrics.density;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegating to the grid gives the scroller its direction toward the target
                // position.
                return SpeedGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
