/*
 * Opens the Help screen with its page set from this activity's own launch extra, reusing
 * HelpActivity for everything else.
 */
package com.camera.function.main.billing;

import android.os.Bundle;

import com.camera.function.main.privacy.HelpActivity;

/**
 * The privacy or terms page of Help, chosen by the "is_prime_detail" extra: "privacy" shows the
 * privacy policy (page 205), any other value the prime terms (page 206).
 */
public class PrimeDetailActivity extends HelpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written before super.onCreate so the extra is already set when the superclass starts; a
        // missing extra is not "privacy" and gives the terms page.
        getIntent().putExtra("switch_webview_select", "privacy".equals(getIntent().getStringExtra("is_prime_detail")) ? 205 : 206);
        super.onCreate(savedInstanceState);
    }
}
