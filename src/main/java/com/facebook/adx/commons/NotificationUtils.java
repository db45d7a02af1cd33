/*
 * Turns a NotificationModel into a posted system notification. appNotification fills defaults into
 * the model, picks the Intent to open from the model's link, class name and package, and attaches
 * meta and url extras. On Android 8.0 and later it makes sure a channel exists, then builds the
 * notification with at most one rich style. When an image must be downloaded, posting waits for
 * the RxJava callback on the main thread, which uses the same id and builder. removeNotification
 * cancels a posted notification by id.
 */
package com.facebook.adx.commons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import android.support.v4.app.NotificationCompat;

import com.camera.function.main.feedback.FeedBackMoreActivity;
import com.facebook.adx.notify.NotificationModel;
import com.facebook.adx.ads.webview.Playgame;
import com.facebook.adx.ads.webview.GameActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NotificationUtils {
    private Context context;
    /**
     * Fetched in the constructor and fetched again in appNotification if it is null.
     */
    private NotificationManager nm;

    public NotificationUtils(Context context) {
        this.context = context;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createNotificationChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels made here use low importance, unlike the per-model importance used in
            // appNotification.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(true);
            channel.enableLights(true);
            nm.createNotificationChannel(channel);
        }

    }

    private void createNotificationChannelDefault() {
        String channelId = "notification_channel_default";
        String channelName = "Default";
        createNotificationChannel(channelId, channelName);
    }


    public void appNotification(NotificationModel notify) {

        NotificationCompat.Builder notificationBuilder = null;
        // The channel id is the name with spaces turned into underscores, so the default becomes
        // "DEFAULT_CHANNEL". Two names that differ only by spaces versus underscores share one
        // channel.
        String channelName = "DEFAULT CHANNEL", channelId;
        if (notify.getChannel() != null)
            channelName = notify.getChannel();
        channelId = channelName.replace(" ", "_");
        // Defaults are written back into the model. Every notification without an id uses 1001, so
        // such notifications replace one another.
        if (notify.getId() == null) notify.setId(1001);
        if (notify.getVibirate() == null) notify.setVibirate(false);
        // The truncated clock value serves as the PendingIntent request code, so each notification
        // gets its own PendingIntent instead of updating an earlier one's extras.
        int deeplinkRequest = (int) System.currentTimeMillis();
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // The model's priority is used as the channel importance, so it must hold a
        // NotificationManager importance value; it only matters when the channel is first created.
        if (notify.getPriority() != null) importance = notify.getPriority();
        if (nm == null)
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A "rate" class name is turned into a store link for the model's package and forced to
        // open outside the app.
        if (notify.getClassName() != null && notify.getClassName().equals("rate")) {
            notify.setLink("https://play.google.com/store/apps/details?id=" + notify.getPackageName());
            notify.setOutSideApp(true);
        }

        Intent resultIntent = null;

        if (notify.getLink() != null) {
            // A "game" class name takes precedence over the outside-app flag; any other in-app
            // link opens GameActivity.
            if ("game".equals(notify.getClassName())) {
                resultIntent = new Intent(context, Playgame.class);
                resultIntent.putExtra("url", notify.getLink());
            } else if (notify.getOutSideApp()) {
                resultIntent = new Intent(Intent.ACTION_VIEW);
                resultIntent.setData(Uri.parse((notify.getLink())));
            } else {
                resultIntent = new Intent(context, GameActivity.class);
                resultIntent.putExtra("url", notify.getLink());
            }

        } else {
            resultIntent = new Intent();
            // With no link, a class name means an explicit component, and the package defaults to
            // this app's own.
            if (notify.getClassName() != null) {
                if (notify.getPackageName() == null) {
                    notify.setPackageName(context.getPackageName());
                }

                //feedback special case
                if (notify.getClassName().equals("feedback")) {
                    notify.setClassName(FeedBackMoreActivity.class.getName());
                }
                resultIntent.setComponent(new ComponentName(notify.getPackageName(), notify.getClassName()));
            } else {
                // With neither a link nor a class name, the package's launch intent is used. If
                // the package has no launcher activity, nothing is posted.
                String launchPackage = notify.getPackageName() != null ? notify.getPackageName() : context.getPackageName();
                resultIntent = context.getPackageManager().getLaunchIntentForPackage(launchPackage);
                if (resultIntent == null) return;
            }
        }
        if (notify.getMeta() != null) {
            if (notify.getMeta().contains("@")) {
                // A meta of the form "key@value" becomes an extra named key: "ref@promo" puts
                // ref=promo, and anything after a second "@" is dropped.
                String[] tempmeta = notify.getMeta().split("@");
                resultIntent.putExtra(tempmeta[0], tempmeta[1]);
            } else resultIntent.putExtra("meta", notify.getMeta());
        }
        // Also added in the in-app link cases, which already set the same extra.
        if (notify.getLink() != null) resultIntent.putExtra("url", notify.getLink());

        // NEW_TASK is needed to start an activity from a notification. SINGLE_TOP and CLEAR_TOP
        // reuse an existing instance of the target at the top of its task instead of stacking a
        // new one.
        if (resultIntent != null)
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        else throw new AssertionError();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel settings are only applied when the channel does not exist yet. Later models
            // with the same channel name but a different importance, description or vibration do
            // not change it.
            if (nm.getNotificationChannel(channelId) == null) {
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                mChannel.setDescription(notify.getDescription());
                mChannel.enableVibration(notify.getVibirate());
                mChannel.setLightColor(Color.GREEN);
                if (notify.getVibirate())
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                nm.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, channelId);

            // FLAG_UPDATE_CURRENT replaces extras only when a PendingIntent with the same request
            // code already exists.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, deeplinkRequest, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle(notify.getTitle())
                    .setSmallIcon(android.R.drawable.ic_menu_info_details)
                    .setContentText(notify.getDescription())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(notify.getTitle());

        } else {
            // Before Android 8.0 there are no channels, so urgency is set through the notification
            // priority instead.
            notificationBuilder = new NotificationCompat.Builder(context);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, deeplinkRequest, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle(notify.getTitle())
                    .setSmallIcon(android.R.drawable.ic_menu_info_details)
                    .setContentText(notify.getDescription())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(notify.getTitle())
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        Boolean isLazyLoad = false;
        // Styles are exclusive and checked in order: big picture, then long text, then large icon.
        if (notify.getBigPicture() != null) {
            isLazyLoad = true;
            NotificationCompat.Builder builder = (NotificationCompat.Builder) notificationBuilder;
            // The download runs on a new thread and the result is delivered on the main thread,
            // where the notification is posted; appNotification returns before then.
            BitmapUtils.loadBitmapFromUrl(notify.getBigPicture())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            builder.setStyle(new NotificationCompat.BigPictureStyle().
                                    bigPicture(bitmap));
                            nm.notify(notify.getId(), builder.build());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // If the picture fails to load, the notification is still posted, just
                            // without the big-picture style.
                            nm.notify(notify.getId(), builder.build());
                        }
                    });
        } else if (notify.getLongDescription() != null) {
            NotificationCompat.Builder builder = (NotificationCompat.Builder) notificationBuilder;
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(notify.getLongDescription()));
        } else if (notify.getIconLink() != null) {
            isLazyLoad = true;
            NotificationCompat.Builder builder = (NotificationCompat.Builder) notificationBuilder;
            BitmapUtils.loadBitmapFromUrl(notify.getIconLink())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            builder.setLargeIcon(bitmap);
                            nm.notify(notify.getId(), builder.build());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed icon download falls back to a default blank large icon.
                            builder.setLargeIcon(BitmapUtils.getDefaultBlankIcon());
                            nm.notify(notify.getId(), builder.build());
                        }
                    });
        }
        // Notifications with no download pending, including the long-text case, are posted right
        // away.
        if (!isLazyLoad) {
            nm.notify(notify.getId(), notificationBuilder.build());
        }
    }

    /**
     * Uses the application context's notification service, so any context works.
     */
    public static void removeNotification(Context context, int notifyId) {
        ((NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }
}
