/*
 * Staggered grid layout manager whose child layout pass ends quietly when the base implementation
 * throws.
 */
package com.camera.function.main.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class CameraStaggeredGridLayoutManager extends StaggeredGridLayoutManager
{
    public CameraStaggeredGridLayoutManager(int spanCount, int orientation)
    {
        super(spanCount, orientation);
    }

    public CameraStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Layout errors are swallowed instead of crashing.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only Exception is caught; an Error thrown by the base layout still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        }
        catch (Exception ignore) {
        }
    }
}
