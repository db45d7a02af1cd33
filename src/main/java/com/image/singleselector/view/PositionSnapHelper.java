package com.image.singleselector.view;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * Snaps the viewer's list one photo at a time and remembers the photo in front. Attaching (again)
 * slides the list to the current position; the list reports idle once it is there.
 */
public class PositionSnapHelper extends PagerSnapHelper {
    private int currentPosition;

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(currentPosition);
        }
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (position != RecyclerView.NO_POSITION) {
            currentPosition = position;
        }
        return position;
    }
}
