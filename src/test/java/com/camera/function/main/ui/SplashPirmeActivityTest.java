/*
 * Checks the splash offer's two exits. try_prime starts PrimeActivity, and tapping the monthly
 * plan there must not by itself set is_remove_ad or is_prime_month. prime_container finishes the
 * splash and starts the camera preview.
 */
package com.camera.function.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.camera.function.main.billing.PrimeActivity;
import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashPirmeActivityTest {

    @Test
    public void continueOpensTheCameraAndTryPrimeOpensTheUnpaidOffer() {
        SplashPirmeActivity splash = Robolectric.buildActivity(SplashPirmeActivity.class).setup().get();
        splash.findViewById(R.id.try_prime).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // camera start.
        assertEquals(PrimeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        PrimeActivity prime = Robolectric.buildActivity(PrimeActivity.class).setup().get();
        prime.findViewById(R.id.prime_month).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(prime);
        // Both flags fall back to false, so a tap alone must not write true.
        assertFalse(prefs.getBoolean("is_remove_ad", false));
        assertFalse(prefs.getBoolean("is_prime_month", false));

        splash.findViewById(R.id.prime_container).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
