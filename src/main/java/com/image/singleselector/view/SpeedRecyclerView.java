package com.image.singleselector.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The viewer's horizontal photo list. While double-tap zoom is enabled on a page, the page keeps
 * its gestures and the list doesn't take them for swiping.
 */
public class SpeedRecyclerView extends RecyclerView {
    private boolean doubleTapEnabled;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !doubleTapEnabled && super.onInterceptTouchEvent(e);
    }
}
