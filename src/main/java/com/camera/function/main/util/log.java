/*
 * Logs an action name with an empty Bundle through LogUtils.logEvent.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.adx.commons.LogUtils;

public class log {
    public static void event(Context context, String mAction) {
        Bundle mBundle = new Bundle();
        LogUtils.logEvent(context, mAction, mBundle);
    }
}
