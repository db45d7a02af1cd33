package com.facebook.adx.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started with CLEAR_TASK when an ad has stayed open too long: it replaces the ad's task and ends.
 */
public class AutoCloseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
