/*
 * Builds one process-wide instance on the first getInstance call, then turns each event's name and
 * string map into a Bundle and passes both to LogUtils.logEvent.
 */
package com.facebook.adx.firebase;

import android.content.Context;
import android.os.Bundle;

import com.facebook.adx.commons.LogUtils;

import java.util.Map;

/**
 * The SDK's analytics events (name plus optional string values), handed to Firebase Analytics.
 */
public class BaseLog {
    private static BaseLog instance;
    private final Context context;

    private BaseLog(Context context) {
        // Keeping the application context lets the singleton outlive whichever activity asked for
        // it first.
        this.context = context.getApplicationContext();
    }

    public static synchronized BaseLog getInstance(Context context) {
        if (instance == null) instance = new BaseLog(context);
        return instance;
    }

    public void logEvent(String name, Map<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) bundle.putString(e.getKey(), e.getValue());
        }
        LogUtils.logEvent(context, name, bundle);
    }
}
