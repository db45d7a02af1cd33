/*
 * Checks RecyclerScrollHelper.scrollToNeighbor on a horizontal list laid out under Robolectric.
 * Twenty items of 100 pixels in a list 450 pixels wide show items 0 to 3 in full and item 4 cut at
 * its half. Choosing an item well inside the view must leave the list where it is. Choosing the
 * partly shown last item must scroll until the item after it is fully in view. After each call the
 * main looper runs for two seconds so the smooth scroll has finished before positions are read.
 */
package com.base.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RecyclerScrollHelperTest {
    /**
     * Measures and lays the list out by hand at exactly 450 by 100, so visible positions are fixed
     * at once. Item 4 spans 400 to 500 and shows only 400 to 450.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = new RecyclerView(activity);
        // The test later casts this manager to LinearLayoutManager to query positions, so
        // SpeedLinearLayoutManager must stay a subclass of it.
        list.setLayoutManager(new SpeedLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {};
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            @Override public int getItemCount() { return 20; }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(450, 100));
        list.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 450, 100);
        return list;
    }

    @Test
    public void choosingAnItemAtTheEdgeBringsItsNeighbourIntoView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = list(activity);
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        // Guards the geometry the rest relies on: item 4 is the last item even partly on screen.
        assertEquals(4, manager.findLastVisibleItemPosition());

        RecyclerScrollHelper.scrollToNeighbor(list, 2);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("an item inside the view moves nothing", 0, manager.findFirstVisibleItemPosition());

        RecyclerScrollHelper.scrollToNeighbor(list, 4);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Uses at least 5 rather than an exact number, because the scroll may carry past the
        // neighbour. Only item 5 being fully shown is required.
        assertTrue(manager.findLastCompletelyVisibleItemPosition() >= 5);
    }
}
