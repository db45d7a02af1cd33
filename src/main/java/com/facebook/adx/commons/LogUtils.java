/*
 * Thin wrappers over Android logging, all gated by the DEBUG flag and mostly tagged BaseSDK. Also
 * includes a helper that sends events to Firebase Analytics when that library is present, and one
 * that builds the parameter bundle for ad events.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class LogUtils {
    /**
     * Public and mutable; setting it to false silences every log method here but not logEvent.
     */
    public static boolean DEBUG = true;

    public static void log(String message) {
        if (DEBUG) {

            // A null or empty message is replaced by a fixed placeholder, and real messages get a
            // leading "#".
            if (message == null || message.isEmpty()) {
                Log.d("BaseSDK", "#message is null or empty!");
            } else {
                Log.d("BaseSDK", "#" + message);
            }
        }
    }

    public static void log(Exception e) {
        if (DEBUG) {
            if (e == null) {
                Log.e("BaseSDK", "#message is null or empty!");
            } else {
                Log.e("BaseSDK", e.getMessage(), e);
            }
        }
    }

    public static void logError(Exception e) {
        if (DEBUG) {
            if (e == null) {
                // A null exception is logged at debug level, while a real one goes to error level
                // with its stack trace.
                Log.d("BaseSDK", "#message is null or empty!");
            } else {
                Log.e("BaseSDK", e.getMessage(), e);
            }
        }
    }


    public static void log(String tag, String message) {
        if (DEBUG) {

            if (message == null || message.isEmpty()) {
                Log.d(tag, "#message is null or empty!");
            } else {
                Log.d(tag, message);
            }
        }
    }

    public static void log(Exception e, String tag) {
        if (DEBUG) {
            if (e == null) {
                Log.d(tag, "#message is null or empty!");
            } else {
                Log.e(tag, e.getMessage(), e);
            }
        }
    }

    public static void logEvent(Context context, String event, Bundle bundle) {
        // Events are dropped entirely below Android 5.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        try {
            // Throws ClassNotFoundException when Firebase Analytics is not on the classpath; the
            // generic catch absorbs it, so apps without the library still run.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        } catch (java.lang.NoSuchMethodError e) {
            e.printStackTrace();
            LogUtils.log("#Conflict Firebase version");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bundle buildAdParams(String ad_format, String ad_platform, String ad_unit_name) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_format", ad_format);
        bundle.putString("ad_platform", ad_platform);
        // The ad_source value is fixed; the other three are whatever the caller passes, nulls
        // included.
        bundle.putString("ad_source", "MonSDK");
        bundle.putString("ad_unit_name", ad_unit_name);
        return bundle;
    }
}
