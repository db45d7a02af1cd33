package com.facebook.adx.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The SDK's own device values (prefs file "sdk_preference").
 */
public class SdkPreference {
    private static SdkPreference instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SdkPreference(Context context) {
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
    }

    public static synchronized SdkPreference getInstance(Context context) {
        if (instance == null) instance = new SdkPreference(context);
        return instance;
    }

    public String getAppInstallReferer() {
        return prefs.getString("install_referrer", "NA");
    }

    public void setAppInstallReferer(String referrer) {
        prefs.edit().putString("install_referrer", referrer).apply();
    }

    public String getBaseDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** No advertising-id service here: empty until one is stored. */
    public String getAdvertiserId() {
        return prefs.getString("advertiser_id", "");
    }
}
