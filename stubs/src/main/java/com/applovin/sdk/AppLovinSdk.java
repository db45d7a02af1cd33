/* Stand-in for AppLovin MAX (not served by any registry): no ad server here, so a load ends in a no-fill failure
 * on the main looper unless a test calls AppLovinSdk.setFill(true); a filled ad reports displayed, then hidden. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private static boolean fill;
    private String mediationProvider;

    /** Stand-in only: a test switches loads to fill. */
    public static void setFill(boolean on) {
        fill = on;
    }

    public static boolean fills() {
        return fill;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Initialization always succeeds at once with an empty configuration here, without
                // the server call MAX makes.
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
