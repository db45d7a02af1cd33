/*
 * Feeds raw touch events to MySeekBarView and records every listener call in order, to check how
 * an x position maps to progress. Laid out 300 by 40, the view has a track from 20 to 280 with a
 * maximum of 200. Progress is (x - 20) / 260 * 200, clamped to 0..200. For example x 150 gives 130
 * / 260 * 200 = 100, and x 999 clamps to 200.
 */
package com.base.common.imageanim;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySeekBarViewTest {
    private static void touch(MySeekBarView bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every event uses y 20, the vertical middle, and the same down and event time, so only
        // the action and x vary.
        bar.onTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
    }

    @Test
    public void dragMapsTheThumbAlongTheTrackAndReleaseSettlesTheValue() {
        final List<String> events = new ArrayList<String>();
        MySeekBarView bar = new MySeekBarView(RuntimeEnvironment.getApplication());
        // Track from x 20 (half the height) to 280 (width less half the height), max 200.
        bar.layout(0, 0, 300, 40);
        bar.setOnProgressChangedListener(new MySeekBarView.ProgressListener() {
            @Override
            public void onProgressChanged(MySeekBarView view, int progress, boolean fromUser) {
                events.add(progress + (fromUser ? " by drag" : " set"));
            }

            @Override
            public void onStartTrackingTouch(MySeekBarView view) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(MySeekBarView view) {
                events.add("stop");
            }
        });

        // Down at x -50 only starts tracking; no progress is reported for it.
        touch(bar, MotionEvent.ACTION_DOWN, -50);
        touch(bar, MotionEvent.ACTION_MOVE, 150);
        touch(bar, MotionEvent.ACTION_MOVE, 999);
        // The release at x 85 gives (85 - 20) / 260 * 200 = 50, reported with fromUser false just
        // before stop.
        touch(bar, MotionEvent.ACTION_UP, 85);
        assertEquals("[start, 100 by drag, 200 by drag, 50 set, stop]", events.toString());
        assertEquals(50, bar.getProgress());

        events.clear();
        // Values past the maximum are clamped, so 500 becomes 200, reported as set rather than by
        // drag.
        bar.setProgress(500);
        assertEquals("[200 set]", events.toString());
        assertEquals(200, bar.getProgress());
    }
}
