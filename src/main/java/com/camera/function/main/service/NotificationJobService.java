/*
 * Periodic job that counts images added today to the app's save folder and, in a morning or
 * evening window, posts a notification that opens the image screen and may then preload ads.
 * schedule registers job 1001 hourly and persisted, and each onStartJob starts a fresh
 * NotificationCheckTask whose background count is handed to showNotification on the main thread.
 * The service also registers a local-broadcast receiver in onCreate, removed in onDestroy, that
 * launches the camera or the purchase screen. onStartCommand opens the store listing for
 * "update_version". The "is_send_notification" preference is state shared across runs that blocks
 * repeat notifications within a window.
 */
package com.camera.function.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.blankj.utilcode.util.AppUtils;
import com.camera.function.main.billing.PrimeActivity;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.DisplayUtil;
import com.camera.function.main.util.CameraDirectory;
import com.galaxys.camera4k.R;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.entry.Image;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.service.MixAdIntentService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 通知进程服务
 */
public class NotificationJobService extends JobService {

    /**
     * Fetched in onCreate and used by showNotification to post under id 1, so each new post
     * replaces the previous one.
     */
    private NotificationManager notificationManager;
    /**
     * Holds the latest check. startCheck cancels it before starting another, and a cancelled
     * AsyncTask skips onPostExecute, so only the newest count can post.
     */
    private NotificationCheckTask checkTask;

    //通过本地广播接收消息 启动活动
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("start_main_activity")) {
                    try {
                        Intent intent2 = new Intent(NotificationJobService.this, CameraPreviewActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // Starting only when resolveActivity finds a handler avoids
                            // ActivityNotFoundException; the nested catches swallow any other
                            // launch failure.
                            if (NotificationJobService.this.getPackageManager().resolveActivity(intent2, 0) != null) {
                                NotificationJobService.this.startActivity(intent2);
                            }
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ignored) {
                    }
                } else if (action.equals("show_prime_view")) {
                    // The purchase screen opens only when both "is_remove_ad" and "is_prime_month"
                    // are false; either flag being true suppresses it.
                    boolean isRemoveAd = PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).getBoolean("is_remove_ad", false);
                    boolean isMonth = PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).getBoolean("is_prime_month", false);
                    if (!isRemoveAd) {
                        if (!isMonth) {
                            try {
                                Intent intent2 = new Intent(NotificationJobService.this, PrimeActivity.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if (NotificationJobService.this.getPackageManager().resolveActivity(intent2, 0) != null) {
                                        NotificationJobService.this.startActivity(intent2);
                                    }
                                } catch (Exception ignored) {
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("start_main_activity");
            filter.addAction("show_prime_view");
            // Only local broadcasts from inside this process reach the receiver, and only for
            // these two actions.
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The builder used on O and later needs this channel. The id here must equal the one
            // passed in showNotification, and re-creating an existing channel on each onCreate
            // does not add a duplicate.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //Push 渠道设置
                NotificationChannel notificationChannel = new NotificationChannel("com_garnolia_camera_push",
                        "New photo push", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Apart from opening the store page, this action changes nothing, and the
                // superclass result is returned in every case.
                if (action.equals("update_version")) {
                    openStorePage(this, getPackageName());
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Returning false reports the job as finished at once; the AsyncTask keeps running on its
        // own after that.
        startCheck();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks for no retry of a stopped run; the periodic schedule keeps firing
        // regardless.
        return false;
    }

    /**
     * Any pending job with id 1001 is cancelled first and then scheduled again, so repeated calls
     * restart the period instead of adding jobs. Any failure is swallowed and leaves no job
     * scheduled.
     */
    public static void schedule(Context context) {
        try {
            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js == null) return;
            List<JobInfo> list = js.getAllPendingJobs();
            boolean isStart = false;
            if (list != null && list.size() > 0) {
                for (JobInfo bean : list) {
                    if (bean.getId() == 1001) {
                        isStart = true;
                        break;
                    }
                }
            }
            if (isStart) {
                js.cancel(1001);
            }
            JobInfo.Builder builder = new JobInfo.Builder(1001,
                    new ComponentName(context, NotificationJobService.class));
            builder.setRequiresDeviceIdle(false);
            // 设置网络连接类型
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setPersisted(true);
            builder.setRequiresCharging(false);
            // 3600000 ms is one hour, the minimum spacing between runs; the system may run each
            // one later.
            builder.setPeriodic(3600000L);
            js.schedule(builder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels job 1001 only if it is pending; otherwise nothing happens, and errors are swallowed.
     */
    public static void cancel(Context context) {
        try {
            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js == null) return;
            List<JobInfo> list = js.getAllPendingJobs();
            if (list != null && list.size() > 0) {
                for (JobInfo bean : list) {
                    if (bean.getId() == 1001) {
                        js.cancel(1001);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void startCheck() {
        if (checkTask != null) {
            checkTask.cancel(true);
        }
        checkTask = new NotificationCheckTask();
        checkTask.execute();
    }

    /**
     * Tries the store app first through a market URI pinned to that app's package. If no activity
     * handles it, the same intent is reused with the web listing URL and no package, so any
     * browser can take it. A second failure is ignored.
     */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        if (!tryStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage(null);
            tryStartActivity(context, intent);
        }
    }

    /**
     * Only ActivityNotFoundException is turned into false; any other exception from startActivity
     * reaches the caller.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * 统计当天拍照数量任务类
     */

    public class NotificationCheckTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs on a background thread; the count is delivered to onPostExecute on the main
            // thread.
            return countTodayPhotos(voids);
        }

        @Override
        protected void onPostExecute(Integer numbers) {
            showNotification(numbers);
        }

        //统计当天拍照数量
        protected Integer countTodayPhotos(Void... voids) {
            // The bucket name is the last path segment of the save folder. MediaStore images in
            // the bucket with that display name are read with their DATE_ADDED, sorted, and
            // filtered by path. Those whose add date, formatted as year, month and day in the
            // default time zone, equals today's are counted. Any exception, including
            // SecurityException when storage access is denied, yields 0.
            try {
                CameraDirectory pathHelper = new CameraDirectory(NotificationJobService.this);

                ArrayList<Image> imageList = new ArrayList<>();
                imageList.clear();
                ArrayList<Image> tempImageList = new ArrayList<>();
                //获取camera文件路径
                String photoPath = pathHelper.getSaveFolder().getPath();
                String spit = File.separator;
                //获取camera文件夹名
                String fileName = photoPath.substring(photoPath.lastIndexOf(spit) + 1);

                Cursor cursor = NotificationJobService.this.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                        new String[]{fileName},
                        MediaStore.Images.Media.DATE_ADDED);
                // A null cursor leaves the list empty, so the count is 0.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        tempImageList.add(new Image(imgPath, time, null, 0L));
                    }
                    cursor.close();
                }

                // 排序
                Collections.sort(tempImageList, new Image());
                // 过滤非Camera目录下的照片
                for (Image image : tempImageList) {
                    String fp = image.getPath();
                    // This is a substring test, so any returned path that contains the folder name
                    // passes; the query already limited rows to that bucket name.
                    if (fp != null && fp.contains(fileName)) {
                        imageList.add(image);
                    }
                }
                // Only the size of this list is used; the stored positions are never read.
                ArrayList<Integer> index = new ArrayList<>();
                // Year, month and day are compared, both formatted the same way for now and for
                // each photo.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd");
                String currentDate = sdf.format(new Date());
                if (imageList.size() > 0) {
                    for (int i = 0; i < imageList.size(); i++) {
                        // DATE_ADDED is in seconds, so it is scaled to milliseconds before
                        // formatting; an image added just before midnight formats to the previous
                        // day and is not counted.
                        String imageFileDate = sdf.format(new Date(imageList.get(i).getTime() * 1000L));
                        if (imageFileDate.equals(currentDate)) {
                            //当前文件日期和手机日期一致,加入日期索引
                            index.add(i);
                        }
                    }
                }
                return index.size();
            } catch (SecurityException e) {
                return 0;
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Acts only on a positive count. The outer test passes in the afternoon or evening, or at
         * 9 or 10; the inner test narrows this to hours 9–10 and 21–22. For example, at 14 the
         * outer test passes and the inner fails, so the flag is reset, while at 21 both pass and a
         * notification goes out if the flag is false. Because resets happen only on runs with a
         * positive count, the flag stays true through runs that count no photos.
         */
        protected void showNotification(Integer photoCount) {
            super.onPostExecute(photoCount);
            long time = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(time);
            //获取当前小时和am,pm
            int hour = now.get(Calendar.HOUR_OF_DAY);
            //0表示上午,1表示下午
            int ampm = now.get(Calendar.AM_PM);
            if (photoCount > 0) {
                try {
                    if (ampm == 1 || hour == 9 || hour == 10) {
                        if ((hour >= 9 && hour <= 10)
                                || (hour >= 21 && hour <= 22)) {
                            boolean isSendNotification = PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).getBoolean("is_send_notification", false);
                            if (!isSendNotification) {
                                // Before O, the builder has no channel and priority is set
                                // directly; on O and later the channel's high importance takes
                                // that role. Apart from this, the two branches build the same
                                // notification.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    Intent browserIntent = new Intent(NotificationJobService.this, ImageProductionActivity.class);
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    browserIntent.putExtra("notification", "notification");
                                    PendingIntent contentIntent = PendingIntent.getActivity(NotificationJobService.this, 0,
                                            browserIntent, 0);
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationJobService.this);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                                        // A full-screen intent marked high priority may open the
                                        // image screen at once instead of only placing an entry in
                                        // the shade.
                                        builder.setFullScreenIntent(contentIntent, true);
                                        //设置通知类别
                                        builder.setCategory("msg");
                                        builder.setLargeIcon(BitmapFactory.decodeResource(NotificationJobService.this.getResources(),
                                                R.drawable.ic_launcher));
                                    }
                                    builder.setWhen(System.currentTimeMillis());
                                    builder.setAutoCancel(true);
                                    builder.setContentTitle((CharSequence) "S9 Camera");

                                    // Chooses singular or plural text; for example, a count of 3
                                    // gives "3 New photos of today >>".
                                    if (photoCount == 1) {
                                        builder.setTicker("New photo of today");
                                        builder.setContentText((CharSequence) (photoCount + " New photo of today >>"));
                                    } else {
                                        builder.setTicker("New photos of today");
                                        builder.setContentText((CharSequence) (photoCount + " New photos of today >>"));
                                    }

                                    builder.setContentIntent(contentIntent);
                                    // -1 sets every default, meaning sound, vibration and lights.
                                    builder.setDefaults(-1);
                                    builder.setPriority(2);
                                    Notification notification = builder.build();
                                    notificationManager.notify(1, notification);
                                    // Recorded after posting, so later runs in the same window
                                    // skip the notification until a run outside the windows resets
                                    // it.
                                    PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).edit().
                                            putBoolean("is_send_notification", true).apply();
                                } else {
                                    Intent browserIntent = new Intent(NotificationJobService.this, ImageProductionActivity.class);
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    browserIntent.putExtra("notification", "notification");
                                    PendingIntent contentIntent = PendingIntent.getActivity(NotificationJobService.this, 0,
                                            browserIntent, 0);
                                    NotificationCompat.Builder builder = new NotificationCompat
                                            .Builder(NotificationJobService.this,
                                            "com_garnolia_camera_push");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                                        builder.setFullScreenIntent(contentIntent, true);
                                        //设置通知类别
                                        builder.setCategory("msg");
                                        builder.setLargeIcon(BitmapFactory.decodeResource(NotificationJobService.this.getResources(),
                                                R.drawable.ic_launcher));
                                    }
                                    builder.setWhen(System.currentTimeMillis());
                                    builder.setAutoCancel(true);
                                    builder.setContentTitle((CharSequence) "S9 Camera");

                                    if (photoCount == 1) {
                                        builder.setTicker("New photo of today");
                                        builder.setContentText((CharSequence) (photoCount + " New photo of today >>"));
                                    } else {
                                        builder.setTicker("New photos of today");
                                        builder.setContentText((CharSequence) (photoCount + " New photos of today >>"));
                                    }

                                    builder.setContentIntent(contentIntent);
                                    builder.setDefaults(-1);
                                    Notification notification = builder.build();
                                    notificationManager.notify(1, notification);
                                    PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).edit().
                                            putBoolean("is_send_notification", true).apply();
                                }

                                //初始化Mix广告
                                boolean isShowSpreadAd = DisplayUtil.isShowSpreadAd(AppUtils.getAppPackageName());
                                if (!isShowSpreadAd) {
                                    boolean isRemoveAd = PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this)
                                            .getBoolean("is_remove_ad", false);
                                    boolean isMonth = PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).getBoolean("is_prime_month", false);
                                    if (!isRemoveAd && !isMonth) {
                                        MixAdIntentService.requestUrl = "aia9mY+1OQe8qWEDq73thdpUPzcmYz5adu3yKDXknsCktZl6K/2OYw==";
                                        MixAdIntentService.startIfDue(NotificationJobService.this);
                                        AdManager.getInstance(getApplicationContext());
                                        AdManager.getInstance(getApplicationContext()).preloadAds(NotificationJobService.this, "chaye3");
                                        AdManager.getInstance(getApplicationContext()).preloadAds(NotificationJobService.this, "chaye");
                                        AdManager.getInstance(getApplicationContext()).preloadAds(NotificationJobService.this, "chaye2");
                                    }
                                }
                            }
                        } else {
                            // Inside the afternoon half but outside 21–22, the flag is cleared so
                            // the next window can post again.
                            PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).edit().
                                    putBoolean("is_send_notification", false).apply();
                        }
                    } else {
                        // Morning hours other than 9 and 10 also clear the flag.
                        PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).edit().
                                putBoolean("is_send_notification", false).apply();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
