/*
 * Checks RateDialogHelper's rate dialog and its store fallback. In the first test rateCounter is
 * preset to 20 and Rate is tapped. That must start a store intent for the app's own package, aimed
 * at the store app, close the dialog, set rateClicked and reset the counter to 0. The dialog is
 * then shown again and Later tapped, which must only close it and set laterClicked. The second
 * test makes unresolvable intents fail, to check the toast shown when no store can open the page.
 */
package com.base.common.helper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.galaxys.camera4k.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateDialogHelperTest {
    @Test
    public void rateOpensTheStorePageAndLaterOnlyCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // rateCounter is static state of the helper. A nonzero start lets the test see it reset to
        // 0 by the rate tap.
        RateDialogHelper.rateCounter = 20;
        RateDialogHelper.showRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rate_dialog_msg_text), ((TextView) dialog.findViewById(R.id.text_msg)).getText().toString());

        dialog.findViewById(R.id.rate).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the Later check further down
        // sees only what Later itself started.
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.galaxys.camera4k", store.getDataString());
        // The intent is pinned to the store app's package rather than left for any handler of the
        // market scheme.
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());
        assertTrue(RateDialogHelper.rateClicked);
        assertEquals(0, RateDialogHelper.rateCounter);

        RateDialogHelper.showRateDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate_later).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(RateDialogHelper.laterClicked);
        // Later starts nothing: the queue of started activities is empty again.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAnyStoreTheUserIsTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
        // installed activity handles. That pushes openStorePage into its failure branch.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RateDialogHelper.openStorePage(activity, "com.galaxys.camera4k");
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.no_google_play_toast), toast.getText().toString());
    }
}
