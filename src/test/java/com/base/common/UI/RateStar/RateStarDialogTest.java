package com.base.common.UI.RateStar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import com.galaxys.camera4k.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateStarDialogTest {
    private static Dialog tapStar(Activity activity, int starId) {
        RateStarDialog.show(activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(starId).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return dialog;
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = tapStar(activity, R.id.rate_star_5);
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.galaxys.camera4k", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fewerStarsTurnTheDialogIntoTheFeedbackView() {
        final List<String> got = new ArrayList<String>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("send_email"));

        Dialog dialog = tapStar(activity, R.id.rate_star_3);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.rate_dialog_tilte_feedback), title.getText().toString());
        TextView sendEmail = (TextView) dialog.findViewById(R.id.entra);
        assertEquals(activity.getString(R.string.rate_dialog_send_email), sendEmail.getText().toString());

        sendEmail.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[send_email]", got.toString());
        assertFalse(dialog.isShowing());
    }
}
