/*
 * Converts dp and sp to pixels with the system display metrics, and detects MIUI by looking for
 * its version key in the system's build.prop. The file is parsed once, lazily and under a lock,
 * and the resulting Properties object is reused by later calls.
 */
package com.camera.function.main.ui.seekbar;

import android.content.res.Resources;
import android.os.Environment;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

class MiuiDisplayUtils
{
    private static final File buildPropFile = new File(Environment.getRootDirectory(), "build.prop");
    private static final Object propertiesLock = new Object();
    private static Properties properties;

    static int dpToPx(int dp) {
        // Both units use the system metrics. The cast truncates: 3 dp at
        // density 1.5 is 4.5, giving 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    static boolean isMiui() {
        return loadBuildProperties().containsKey("ro.miui.ui.version.name");
    }

    /**
     * TypedValue scales sp by the system's scaledDensity, so the user's font size setting changes
     * the result.
     */
    static int spToPx(int sp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    private static Properties loadBuildProperties()
    {
        synchronized (propertiesLock) {
            if (properties == null) {
                // The object is stored before loading, so a failed read is never retried and
                // isMiui then reports false.
                properties = new Properties();
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(buildPropFile);
                    properties.load(stream);
                } catch (IOException ignored) {
                    // an unreadable build.prop leaves the properties empty
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return properties;
    }
}
