package com.base.common.UI;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.galaxys.camera4k.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CompareButtonTest {
    @Test
    public void holdingShowsTheSelectedImageAndReportsPressAndRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompareButton button = new CompareButton(activity);
        final StringBuilder calls = new StringBuilder();
        button.setOnCompareTouchListener(new CompareButton.CompareListener() {
            @Override public void onPress() { calls.append("press "); }
            @Override public void onRelease() { calls.append("release"); }
        });
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(R.drawable.ic_compare_btn_selected, Shadows.shadowOf(button.getDrawable()).getCreatedFromResId());
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(R.drawable.ic_compare_btn, Shadows.shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("press release", calls.toString());
    }
}
