/*
 * Opens the prime detail screen with different is_prime_detail extras and checks which bundled
 * HTML page its WebView loads and what title the screen shows. "privacy" maps to privacy.html, and
 * any other value maps to the prime terms page.
 */
package com.camera.function.main.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrimeDetailActivityTest {

    /**
     * Each call builds and fully sets up a new activity from an explicit intent, so the two checks
     * below do not share state.
     */
    private static PrimeDetailActivity open(String detail) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrimeDetailActivity.class).putExtra("is_prime_detail", detail);
        return Robolectric.buildActivity(PrimeDetailActivity.class, intent).setup().get();
    }

    @Test
    public void privacyOpensHelpPage205AndOtherDetailsThePrimeTerms() {
        PrimeDetailActivity privacy = open("privacy");
        WebView page = (WebView) privacy.findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(privacy.getString(R.string.privacy_policy_text), privacy.getTitle().toString());

        // "terms" stands in for any detail value other than "privacy". The page and title both
        // follow the non-privacy branch.
        PrimeDetailActivity terms = open("terms");
        assertEquals("file:///android_asset/prime_terms.html", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(terms.getString(R.string.teams_service_text), terms.getTitle().toString());
    }
}
