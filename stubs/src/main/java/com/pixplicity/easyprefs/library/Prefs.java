// Stand-in for EasyPrefs (com.pixplicity.easyprefs, not served): static preference writes over the app's
// SharedPreferences file named after its package. Nothing in the app builds EasyPrefs, so the application is
// looked up from the running process.
package com.pixplicity.easyprefs.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    private Prefs() {
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPreferences() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            app = null;
        }
        if (app == null) throw new IllegalStateException("Prefs: no application is running");
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }
}
