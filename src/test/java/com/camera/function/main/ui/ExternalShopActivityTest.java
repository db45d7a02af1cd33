/*
 * Checks that the shop screen loads a fixed page into its WebView on creation, and that the back
 * key opens a confirm dialog instead of leaving at once: the negative button keeps the activity
 * open and the positive button finishes it.
 */
package com.camera.function.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExternalShopActivityTest {

    @Test
    public void opensTheShopPageAndAsksBeforeLeaving() {
        ExternalShopActivity activity = Robolectric.buildActivity(ExternalShopActivity.class).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webview);
        // getLastLoadedUrl records the last loadUrl call, so the whole string, query parameter
        // included, must match.
        assertEquals("https://x.shop.example/269/aff.php?app=s9camera", shadowOf(page).getLastLoadedUrl());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the dialog's click handler posted before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Each back press builds a new dialog, so the latest one is fetched again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
