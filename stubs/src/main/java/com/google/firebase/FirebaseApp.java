/* Stand-in for Firebase (not served by any registry): no Google backend here; an app is kept on this device and
 * analytics events are written to Logcat (tag FA) instead of being uploaded. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (instance != null) throw new IllegalStateException("FirebaseApp [DEFAULT] already exists");
        // Context and options are not kept here, unlike the real app.
        instance = new FirebaseApp();
        return instance;
    }
}
