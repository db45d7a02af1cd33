/*
 * Writes debug log lines through android.util.Log only while the static debugEnabled flag is true;
 * the flag defaults to false, so nothing is logged until a caller sets it.
 */
package com.base.common.helper2;

import android.util.Log;

public class Logger {
    public static boolean debugEnabled;

    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void log(String tag, String message) {
        logDebug(tag, message);
    }
}
