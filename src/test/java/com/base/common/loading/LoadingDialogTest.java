/*
 * Checks that LoadingDialog starts its RotateLoading spinner when shown and that dismiss is
 * deferred. The dialog stays up while the spinner's closing animation runs, and within 500 ms of
 * main looper time both the spinner and the dialog have stopped.
 */
package com.base.common.loading;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import com.galaxys.camera4k.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Test
    public void spinnerRunsWhileShownAndDialogClosesWhenItsAnimationEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        RotateLoading loading = dialog.findViewById(R.id.loading);
        assertTrue(dialog.isShowing());
        assertTrue(loading.isRunning());

        // dismiss leaves the dialog showing, so the actual dismissal only happens once the
        // spinner's animation has run on the looper.
        dialog.dismiss();
        assertTrue("still shown while the spinner shrinks", dialog.isShowing());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(loading.isRunning());
        assertFalse(dialog.isShowing());
    }
}
