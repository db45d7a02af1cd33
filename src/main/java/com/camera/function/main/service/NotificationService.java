/*
 * Runs as a started background service that, at set times of day, counts photos added today to the
 * camera's save folder and posts one notification if there are any. Each start posts an immediate
 * `checkRunnable`. The `scheduler` Handler then reposts the check every 30 minutes in the
 * afternoon, evening and the 9 and 10 o'clock hours, and every 120 minutes in the rest of the
 * morning. Inside the 9–10 and 21–22 hour windows, a check starts `PhotoCountTask`, which queries
 * MediaStore off the main thread and then posts the notification. The shared
 * `is_send_notification` preference limits this to one notification per window and is cleared
 * between windows. A local broadcast receiver also lets other components open the camera preview
 * screen.
 */
package com.camera.function.main.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.blankj.utilcode.util.AppUtils;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.CameraDirectory;
import com.camera.function.main.util.PremiumChecker;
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

public class NotificationService extends Service {

    /**
     * Decoded once in onCreate with `decodeOptions`, and used as the large icon only on devices
     * below Lollipop.
     */
    private Bitmap largeIcon;
    private PhotoCountTask photoCountTask;
    private NotificationManager notificationManager;

    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Turns the two message codes into the next delay for `checkRunnable`: 0 gives 30 × 60 × 1000
     * = 1,800,000 ms, and 1 gives 7,200,000 ms. The Handler is built without a Looper, so it binds
     * to the thread that creates the service, which is the main thread.
     */
    private Handler scheduler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                scheduler.postDelayed(checkRunnable, 30 * 60 * 1000);
            } else if(msg.what == 1) {
                scheduler.postDelayed(checkRunnable, 120 * 60 * 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // A sample size of 3 shrinks the launcher icon while decoding; the decoder rounds it down
        // to a power of two, so each side is halved.
        decodeOptions.inSampleSize = 3;
        largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher, decodeOptions);
        IntentFilter filter = new IntentFilter();
        filter.addAction("start_main_activity");
        // Registered here and unregistered in onDestroy, so broadcasts are received only while the
        // service exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(startActivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( startActivityReceiver != null ) {
            LocalBroadcastManager.getInstance( this ).unregisterReceiver( startActivityReceiver );
        }
        // scheduler
        if(scheduler != null) {
            // A null token removes every pending runnable and message, which ends the
            // self-repeating check chain; without it, checks would keep firing after the service
            // stops.
            scheduler.removeCallbacksAndMessages(null);
        }
        if(photoCountTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so no notification is posted after the
            // service is destroyed.
            photoCountTask.cancel(true);
            photoCountTask = null;
        }
        // notificationManager
        if(notificationManager != null) {
            // Removes the notifications this app has posted, including the photo notification with
            // id 1.
            notificationManager.cancelAll();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start runs a check right away; all later checks are timed by the Handler messages
        // that the check itself sends.
        scheduler.post( checkRunnable );
        return super.onStartCommand(intent, flags, startId);
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            int hour = calendar.get( Calendar.HOUR_OF_DAY );
            // in the afternoon/evening: notify once inside the allowed hours, otherwise check again later
            if(calendar.get( Calendar.AM_PM ) == 1 || hour == 9 || hour == 10) {
                if((hour >= 9 && hour <= 10) || (hour >= 21 && hour <= 22)) {
                    // The flag becomes true only after a notification has actually been posted. A
                    // window with no photos today therefore keeps counting every 30 minutes and
                    // can still notify later in that window.
                    if(PreferenceManager.getDefaultSharedPreferences(NotificationService.this).getBoolean("is_send_notification", false) == false) {
                        startPhotoCount();
                    }
                    scheduler.sendEmptyMessage(0);
                } else {
                    scheduler.sendEmptyMessage(0);
                    // Clearing the flag outside the windows re-arms the notification for the next
                    // window.
                    PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", false).apply();
                }
            } else {
                // am
                scheduler.sendEmptyMessage(1);
                PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", false).apply();
            }
        }
    };

    private void startPhotoCount() {
        // Cancels any earlier count first, so that the field refers to a single running task.
        if (photoCountTask != null) {
            photoCountTask.cancel(true);
        }
        photoCountTask = new PhotoCountTask();
        // The argument is empty because the task takes no input.
        photoCountTask.execute(new Void[0]);
    }

    public static void schedule(Context context) {
        try {
            Intent intent = new Intent(context, NotificationService.class);
            // Any exception from starting the service is ignored, so callers are never told about
            // a failure.
            context.startService(intent);
        } catch ( Exception e ) { }
    }

    public static void cancel(Context context) {
        Intent intent = new Intent( context, NotificationService.class );
        // Stopping the service triggers onDestroy, which ends the check chain and removes posted
        // notifications.
        context.stopService( intent );
    }

    private BroadcastReceiver startActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("start_main_activity")) {
                Intent i = new Intent(NotificationService.this, CameraPreviewActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The activity is started from a Service context, which requires the new-task
                // flag.
                startActivity(i);
            }
        }
    };

    /**
     * Uses a raw AsyncTask. doInBackground runs countTodayPhotos on a worker thread, and
     * onPostExecute passes the resulting Integer to showNotification on the main thread.
     */
    public class PhotoCountTask extends AsyncTask {

        /**
         * Lists images whose MediaStore bucket matches the save folder's name, keeps those whose
         * path contains that name, and returns how many were added on today's calendar day.
         */
        protected Integer countTodayPhotos(Void... voids) {
            try {
                CameraDirectory cameraDirectory = new CameraDirectory(NotificationService.this);
                ArrayList<Image> filterImages = new ArrayList<>();
                filterImages.clear();
                ArrayList<Image> imageInfos = new ArrayList<>();
                String folderPath = cameraDirectory.getSaveFolder().getPath();
                int index = folderPath.lastIndexOf(File.separator);
                // Takes the last path segment as the bucket name; for example, ".../DCIM/Camera"
                // gives "Camera".
                String folderName = folderPath.substring(index + 1);
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?";
                String[] selectionArgs = new String[] { folderName };
                String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
                String orderBy = MediaStore.MediaColumns.DATE_ADDED;
                // Asks only for file path and DATE_ADDED, filtered by bucket display name and
                // ordered by DATE_ADDED; a null cursor simply leaves the list empty.
                Cursor cur = getContentResolver().query(imageUri, projection, selection, selectionArgs, orderBy);
                if(cur != null){
                    while (cur.moveToNext()) {
                        String path = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
                        long addedDate = cur.getLong(cur.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                        Image fi = new Image(path, addedDate, null, 0L);
                        imageInfos.add(fi);
                    }
                    cur.close();
                }
                Collections.sort(imageInfos, new Image());
                // filter
                for (Image image : imageInfos) {
                    String fp = image.getPath();
                    // A second check on the full path: an image is kept only if its file path
                    // contains the folder name.
                    if(fp != null && fp.contains(folderName)) {
                        filterImages.add(image);
                    }
                }
                // count today photos
                ArrayList<Integer> todayPhotos = new ArrayList<>();
                String format = "yyyy MM dd";
                // Compares year, month and day, in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                String currentDateTime = sdf.format(new Date());
                if(filterImages.size() > 0) {
                    for(int i = 0; i < filterImages.size(); i++) {
                        // date_added is in seconds
                        Date date = new Date(filterImages.get(i).getTime() * 1000L);
                        if(sdf.format(date).equals(currentDateTime)) {
                            // Only the size of this list is used, not the stored indexes.
                            todayPhotos.add(i);
                        }
                    }
                }
                return todayPhotos.size();
            } catch ( SecurityException e ) {
                // A SecurityException, such as reading media without storage permission, gives 0,
                // and so does any other failure; 0 means no notification.
                return 0;
            } catch ( Exception e ) {
            }
            return 0;
        }

        protected void showNotification(Integer integer) {
            // AsyncTask's default onPostExecute does nothing, so this call has no effect.
            super.onPostExecute(integer);
            // A count of 0 posts nothing and leaves the flag false. If any step below throws, the
            // exception is swallowed, the flag also stays false, and the next check 30 minutes
            // later tries again.
            if(integer > 0) {
                try {
                    // create intent and start activity on notification clicked
                    Intent intent = new Intent(NotificationService.this, ImageProductionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("notification", "notification");
                    // With request code 0 and flags 0, an existing matching PendingIntent is
                    // reused as it is.
                    PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this, 0, intent,0);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationService.this);
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                        builder.setSmallIcon( R.drawable.notification_status_bar_icon );
                        // On Lollipop and later, the full-screen intent lets the system launch
                        // ImageProductionActivity directly, and "msg" is the message category
                        // value. The large icon there is decoded at full size on every call, not
                        // taken from the sampled `largeIcon`.
                        builder.setFullScreenIntent( pendingIntent, true );
                        builder.setCategory( "msg" );
                        builder.setLargeIcon( BitmapFactory.decodeResource( NotificationService.this.getResources(), R.drawable.ic_launcher) );
                    } else {
                        builder.setSmallIcon( R.drawable.notification_status_bar_icon );
                        builder.setLargeIcon( largeIcon );
                    }
                    builder.setWhen( System.currentTimeMillis() );
                    builder.setAutoCancel( true );
                    builder.setContentTitle( (CharSequence) "S9 Camera" );
                    // Picks singular or plural text: 1 gives "1 New photo of today >>", and 3
                    // gives "3 New photos of today >>".
                    if(integer == 1) {
                        builder.setTicker( "New photo of today" );
                        builder.setContentText( (CharSequence) (integer + " New photo of today >>") );
                    } else {
                        builder.setTicker( "New photos of today" );
                        builder.setContentText( (CharSequence) (integer + " New photos of today >>") );
                    }
                    builder.setContentIntent( pendingIntent );
                    // -1 turns on every default (sound, vibration, lights), and 2 is the highest
                    // priority.
                    builder.setDefaults( -1 );
                    builder.setPriority( 2 );
                    // show notification
                    Notification notification = builder.build();
                    // The fixed id 1 makes each new notification replace the previous one instead
                    // of adding another.
                    notificationManager.notify( 1, notification );
                    // set flag is send notification
                    PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", true).apply();
                    // ad preloading for users without premium; never runs because the month flag is forced on
                    if(! PremiumChecker.isPremium(AppUtils.getAppPackageName()) &&
                            ! PreferenceManager.getDefaultSharedPreferences( NotificationService.this ).getBoolean( "is_remove_ad", false )) {
                        boolean isMonthOffer = PreferenceManager.getDefaultSharedPreferences(NotificationService.this).getBoolean( "is_prime_month", false );
                        isMonthOffer = true;
                        if(! isMonthOffer) {
                            MixAdIntentService.requestUrl = "aia9mY+1OQe8qWEDq73thdpUPzcmYz5adu3yKDXknsCktZl6K/2OYw==";
                            MixAdIntentService.startIfDue(NotificationService.this);
                            AdManager.getInstance(getApplicationContext());
                            AdManager.getInstance(getApplicationContext()).preloadAds(NotificationService.this, "chaye3");
                            AdManager.getInstance(getApplicationContext()).preloadAds(NotificationService.this, "chaye");
                            AdManager.getInstance(getApplicationContext()).preloadAds(NotificationService.this, "chaye2");
                        }
                    }
                } catch (Exception e) { }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Casts the raw Object[] parameters to match countTodayPhotos.
            return countTodayPhotos((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The raw task result is always the Integer returned by countTodayPhotos.
            showNotification((Integer) o);
        }
    }
}
