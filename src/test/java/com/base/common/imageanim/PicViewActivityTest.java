/*
 * Launches PicViewActivity with the extras it reads: the image path, the thumbnail's rectangle and
 * its scale type. It then checks the enter and exit fades. After 300 ms of main looper time the
 * background and the picture must be fully opaque. A tap on the picture must not finish the
 * activity at once, only after another 300 ms, once the fade-out has played.
 */
package com.base.common.imageanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ImageView;
import com.galaxys.camera4k.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PicViewActivityTest {
    @Test
    public void viewerFadesInFromTheThumbnailAndClosesAfterFadingOut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicViewActivity.class)
                .putExtra("image_file", "/sdcard/DCIM/Camera/IMG_1.jpg")
                .putExtra("rect", new Rect(40, 80, 240, 280))
                .putExtra("scaleType", ImageView.ScaleType.CENTER_CROP);
        PicViewActivity activity = Robolectric.buildActivity(PicViewActivity.class, intent).setup().get();
        // Runs 300 ms of main looper time, which the test takes as long enough for the enter
        // animation to end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, activity.findViewById(R.id.background).getAlpha(), 0.001f);
        assertEquals(1f, activity.findViewById(R.id.pic).getAlpha(), 0.001f);

        activity.findViewById(R.id.pic).performClick();
        assertFalse("the fade plays first", activity.isFinishing());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Finishing is only checked after the looper has run, because the finish comes from the
        // end of the fade-out.
        assertTrue(activity.isFinishing());
    }
}
