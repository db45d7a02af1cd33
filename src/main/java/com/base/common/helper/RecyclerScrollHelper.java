/*
 * Nudges a linear RecyclerView by one item when a given position sits at the edge of the visible
 * range, so its neighbour comes into view.
 */
package com.base.common.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerScrollHelper {
    // Scrolls one item further when the given position touches the start or the end of the visible range.
    public static void scrollToNeighbor(final RecyclerView recyclerView, int position) {
        // If the layout manager is not a LinearLayoutManager, the adapter is missing, or any other
        // exception occurs, the method ends silently without scrolling.
        try {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstComplete = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int lastComplete = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            int itemCount = recyclerView.getAdapter().getItemCount();

            boolean ifLast = (last == itemCount - 1);
            boolean atEnd = lastComplete == position || last == position;
            boolean ifFirst = first == 0;
            boolean atStart = firstComplete == position || first == position;

            // The start edge wins when both edges apply. With items 0 to 9 and items 3 to 7
            // visible, position 3 scrolls to 2 and position 7 scrolls to 8. No scroll happens
            // toward an edge that already shows item 0 or the last item.
            if (!ifFirst && atStart) {
                int newPosition = position - 1;
                recyclerView.smoothScrollToPosition(newPosition < 0 ? 0 : newPosition);
            } else if (!ifLast && atEnd) {
                int newPosition = position + 1;
                recyclerView.smoothScrollToPosition(newPosition > itemCount - 1 ? itemCount - 1 : newPosition);
            }
        } catch (Exception ignore) {
        }

    }
}
