/*
 * Chooses between a VIEW intent for the notification's launch URL and this package's launch
 * intent, then starts it from the stored context.
 */
package com.facebook.adx.onesignal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

/**
 * A tapped push opens its link, or else the app.
 */
public class NotificationOpenHandler implements OneSignal.OSNotificationOpenedHandler {
    private final Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        String url = result.getNotification().getLaunchURL();
        Intent intent = url != null && !url.isEmpty() ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // tap then does nothing.
        if (intent == null) return;
        // Required because the stored context may not be an activity, and starting an activity
        // outside one needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
