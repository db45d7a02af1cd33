/*
 * Previews a just-recorded video in a looping player and lets the user keep it, delete it, share
 * it or turn it into a GIF. The file path arrives in the launching intent; initViews sizes the
 * video frame from the first decoded frame, and the player is rebuilt on each resume through
 * startPlayer and dropped on pause. The flags saved and converting steer the exit paths: leaving
 * while unsaved runs deleteAndExit, which removes the media store row and the file off the main
 * thread, and a running GifConvertTask blocks close, share, save and back. A worker thread sets
 * five installed flags that the share buttons read later.
 */
package com.camera.function.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.ShareAppInfo;
import com.base.common.helper2.InstalledShareApps;
import com.camera.function.main.gif.GifEncoder;
import com.camera.function.main.gif.GifFrameExtractor;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.MediaFiles;
import com.camera.function.main.util.ViewAnimator;
import com.facebook.adx.custom.utils.AppUtils;
import com.galaxys.camera4k.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as both the surface callback and the player listener, so surface creation, playback end and
 * playback errors all act on the single player field.
 */
public class ShowVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {
    private FrameLayout closeLayout;
    private FrameLayout saveLayout;
    private FrameLayout shareLayout;
    private FrameLayout gifLayout;
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private Handler handler;
    /**
     * Set true on the first save press and never reset; while false, leaving through close or back
     * deletes the recorded video.
     */
    private boolean saved;
    private RotateLoading progressBar;
    private RotateLoading gifProgressBar;
    private ImageView saveIcon;
    private ImageView gifIcon;
    private ProgressDialog exitDialog;
    /**
     * Taken from the first decoded frame in initViews and left at 0 when no frame could be read;
     * GifConvertTask divides both by 4 for its frame size.
     */
    private int videoWidth;
    private int videoHeight;
    private Uri mediaUri;
    /**
     * Derived once from mediaPath in initViews, where the GIF folder is also created.
     */
    private String gifPath;
    String mediaPath;
    private GifConvertTask gifTask;
    /**
     * True from the GIF click until GifConvertTask.onPostExecute; while set, close, share, save
     * and back only show a tip.
     */
    private boolean converting;
    private LinearLayout rootView,toolLayout;

    /**
     * Read from the "video_time" extra with default 0 and passed as the end of the GIF time range.
     */
    private int videoDuration;

    /**
     * Written by checkInstalledApps on a background thread and read by the share click handlers on
     * the main thread; they start false and are only ever set to true.
     */
    private boolean facebookInstalled, instagramInstalled, twitterInstalled, whatsappInstalled, linkedinInstalled;
    private LinearLayout shareFacebook, shareInstagram, shareTwitter, shareWhatsapp, shareLinkedin, shareMore, dismissArea;
    private LinearLayout snackBar;
    private void showAd(){
        AppUtils.ShowAdByHours(ShowVideoActivity.this,"full_show_video",60);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup, such as a missing saved_media_file extra or an unreadable file
        // in initViews, ends the activity instead of crashing it.
        try{
            super.onCreate(savedInstanceState);
            showAd();
            FirebaseAnalytic.onEvent(this, "enter_videopriview");
            setContentView(R.layout.activity_show_video);
            // Must exist before initViews, because the save button posts message 0 to this
            // handler.
            handler = getHandler();
            initViews();
            // Clears the window background so only the layout's own background is drawn.
            getWindow().setBackgroundDrawable(null);
        }catch (Exception e){
            finish();
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The player may not exist yet because startPlayer also runs 200 ms after resume; this
        // delayed post attaches the new surface once it is ready, and the null check covers a
        // player released in between.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.setVideoSurface(holder.getSurface());
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                }
            }
        },200);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The player is released and only a toast is shown; playback is not retried until the next
        // resume or restart builds a new player.
        releasePlayer();
        ToastUtil.makeText(ShowVideoActivity.this,"error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // playback ended: restart from the beginning
            case 4:
                if (player != null) {
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayer();
            }
        },200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the decoder and surface while hidden; onResume builds a fresh
        // player.
        releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayer();
            }
        },200);
    }

    /**
     * Builds a new player for mediaUri over a default data source, attaches this activity as
     * listener so end and error events arrive here, and binds the surface directly because it may
     * already exist.
     */
    private void startPlayer() {
        // Keeps at most one player alive when several delayed starts run back to back.
        releasePlayer();

        player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(this);

        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory mediaDataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));

        // mediaUri comes from a plain file path with no scheme, which the default data source
        // reads as a local file.
        com.google.android.exoplayer2.source.ExtractorMediaSource videoSource = new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaUri);

        player.prepare(videoSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        // Every resume restarts playback from the beginning rather than resuming at the previous
        // position.
        player.seekTo(0L);
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Cancelling with interruption means AsyncTask calls onCancelled instead of onPostExecute,
        // so the finished task does not touch destroyed views.
        mediaUri = null;
        if (gifTask != null) {
            gifTask.cancel(true);
        }
        if (handler != null) {
            // Drops a pending save message so its handler does not run against a finished
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Safe to call repeatedly; nulling the field makes the delayed runnables and the
     * end-of-playback handler skip the player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: first an open share sheet slides away, then a running
        // conversion only shows a tip, then an unsaved video is deleted, otherwise the screen
        // closes. Back is always consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackBar != null && snackBar.getVisibility() == View.VISIBLE) {
                // Slides the sheet down by its own height over 350 ms; GONE is set only when the
                // animation ends, so the sheet stays visible while sliding.
                ObjectAnimator anim = ObjectAnimator.ofFloat(snackBar, "translationY", 0, snackBar.getHeight());
                anim.setDuration(350);
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackBar.setVisibility(View.GONE);
                    }
                });
            } else {
                if (converting) {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this,getResources().getString(R.string.video_to_gif_tip), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                } else {
                    if (!saved) {
                        deleteAndExit();
                    } else {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initViews() {
        // Shown while deleteAndExit works; back can cancel it, a touch outside cannot.
        exitDialog = new ProgressDialog(this);
        exitDialog.setMessage("Exiting...");
        exitDialog.setCancelable(true);
        exitDialog.setCanceledOnTouchOutside(false);

        // The same string is used as a file path for the retriever and sharing and parsed into the
        // Uri for the player.
        mediaPath = getIntent().getStringExtra("saved_media_file");
        gifPath = getGifPath(mediaPath);
        videoDuration=getIntent().getIntExtra("video_time",0);
        mediaUri = Uri.parse(mediaPath);

        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        rootView = findViewById(R.id.root_view);
        toolLayout = findViewById(R.id.rl_frag_decorate_tool);
        ViewAnimator.showWithAnimation(toolLayout,this, R.anim.fadein,0);
        closeLayout = (FrameLayout) findViewById(R.id.close_layout);
        saveLayout = (FrameLayout) findViewById(R.id.save_layout);
        shareLayout = (FrameLayout) findViewById(R.id.share_layout);
        gifLayout = (FrameLayout) findViewById(R.id.gif_layout);
        saveIcon = (ImageView) findViewById(R.id.save_icon);
        gifIcon = (ImageView) findViewById(R.id.gif_icon);
        progressBar = (RotateLoading) findViewById(R.id.progress_bar);
        gifProgressBar = (RotateLoading) findViewById(R.id.gif_progress_bar);
        saveLayout.setClickable(true);
        gifLayout.setClickable(true);

        initShareViews();

        // The first frame's size sets the preview's aspect ratio; for example a 1080x1920 frame
        // gives ratio 1.778, so the frame is 260 dp wide and about 462 dp tall, both in pixels.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mediaPath);
        Bitmap bitmap=mediaMetadataRetriever.getFrameAtTime();
        // When no frame decodes, the frame keeps its layout size and the stored video size stays
        // 0.
        if(bitmap!=null) {
            videoWidth = bitmap.getWidth();
            videoHeight = bitmap.getHeight();
            float videoViewRatio=videoHeight * 1.0f / (videoWidth * 1.0f);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            lp.width = (int) com.blankj.utilcode.util.SizeUtils.dp2px(260f);
            lp.height = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(260f)*videoViewRatio);
            videoFrame.setLayoutParams(lp);
        }
        // Registered after sizing, so surfaceCreated attaches the player to the final surface.
        surfaceView.getHolder().addCallback(this);
        // Tapping anywhere on the root view dismisses an open share sheet.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackBar!=null&&snackBar.getVisibility() == View.VISIBLE) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(snackBar, "translationY", 0, snackBar.getHeight());
                    anim.setDuration(350);
                    anim.start();
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit rule as back: an unsaved video is deleted before closing, a saved one
                // just closes.
                if (!converting) {
                    if (!saved) {
                        deleteAndExit();
                    } else {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                } else {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this,getResources().getString(R.string.video_to_gif_tip), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!converting) {
                    FirebaseAnalytic.onEvent(ShowVideoActivity.this, "shortvideo_click_share");
                    // Made VISIBLE before sliding up from its own height to 0, so the slide-in can
                    // be seen.
                    snackBar.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(snackBar, "translationY", snackBar.getHeight(),0);
                    anim.setDuration(350);
                    anim.start();
                } else {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this,getResources().getString(R.string.video_to_gif_tip), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });

        gifLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created per click because an AsyncTask can only be executed once.
                gifTask = new GifConvertTask();
                gifTask.execute();
                // Disabling the button prevents a second conversion while one runs; it stays
                // disabled after a success and is only re-enabled after a failure.
                gifLayout.setEnabled(false);
                converting = true;
                FirebaseAnalytic.onEvent(ShowVideoActivity.this, "shortvideo_turn_gif");
            }
        });

        saveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press marks the video saved so exiting no longer deletes it, registers
                // it again through MediaFiles and shows a spinner; handler message 0 restores the
                // icon after a fixed 500 ms. A second press just closes the screen.
                if (!converting) {
                    if (saved) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        // Disabled until message 0 arrives, so a double tap cannot trigger the
                        // save twice.
                        saveLayout.setEnabled(false);
                        FirebaseAnalytic.onEvent(ShowVideoActivity.this, "shortvideo_click_save");
                        saved = true;
                        saveIcon.setVisibility(View.GONE);
                        MediaFiles.addVideoEntryAgain(getApplicationContext(), mediaPath);
                        progressBar.start();
                        handler.sendEmptyMessageDelayed(0, 500L);
                    }
                } else {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this,getResources().getString(R.string.video_to_gif_tip), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });
    }

    private void initShareViews() {
        snackBar = (LinearLayout) findViewById(R.id.my_snackbar);
        shareInstagram = (LinearLayout) findViewById(R.id.share_instagram);
        shareTwitter = (LinearLayout) findViewById(R.id.share_twitter);
        shareWhatsapp = (LinearLayout) findViewById(R.id.share_whatsapp);
        shareFacebook = (LinearLayout) findViewById(R.id.share_facebook);
        shareLinkedin = (LinearLayout) findViewById(R.id.share_linkedin);
        shareMore = (LinearLayout) findViewById(R.id.share_more);
        dismissArea = (LinearLayout) findViewById(R.id.cancel_button_view);

        // Before the first layout pass getHeight returns 0, so this short animation mostly serves
        // to reach onAnimationEnd, which hides the sheet with GONE.
        snackBar.setVisibility(View.INVISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(snackBar, "translationY", 0, snackBar.getHeight());
        anim.setDuration(20);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                snackBar.setVisibility(View.GONE);
            }
        });

        // The lookup runs off the main thread; until it finishes every flag is false, so an early
        // tap reports the app as missing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkInstalledApps();
            }
        }).start();

        // Each target logs an analytics event, then shares to its fixed package when that flag is
        // set and otherwise shows a toast.
        shareFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "facebook");
                if (facebookInstalled) {
                    shareToApp("com.facebook.katana");
                } else {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });

        shareInstagram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "instagram");
                if (instagramInstalled) {
                    shareToApp("com.instagram.android");
                } else {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });

        shareTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "twitter");
                if (twitterInstalled) {
                    shareToApp("com.twitter.android");
                } else {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });

        shareWhatsapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "whatsapp");
                if (whatsappInstalled) {
                    shareToApp("com.whatsapp");
                } else {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });

        shareLinkedin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "linkedin");
                if (linkedinInstalled) {
                    shareToApp("com.linkedin.android");
                } else {
                    try{
                        ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });

        // Unlike the other targets, this one sets no package, so the chooser lists every app that
        // accepts the intent.
        shareMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "more");
                try{
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                    File file = new File(mediaPath);
                    // If the file is missing, the intent still goes out, with only a subject and
                    // empty text and no stream or type.
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setType("video/*");
                            Uri contentUri = FileProvider.getUriForFile(ShowVideoActivity.this, "com.galaxys.camera4k.fileprovider", file);
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        } else {
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT,"Share");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    // NEW_TASK lets the chooser start as its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "Share"));
                }catch (Exception e){}
            }
        });

        dismissArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(snackBar, "translationY", 0, snackBar.getHeight());
                anim.setDuration(350);
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }


    /**
     * Builds the same send intent as the generic share but restricts it to one package, so the
     * chooser only offers that app's targets; any exception, such as no matching activity, is
     * ignored.
     */
    private void shareToApp(String packageName) {
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);

            File file = new File(mediaPath);
            if (file.exists() && file.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setType("video/*");
                    Uri contentUri = FileProvider.getUriForFile(ShowVideoActivity.this, "com.galaxys.camera4k.fileprovider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT,"Share");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Rebuilds the shared static list of share apps under the class lock, the same lock
     * deleteAndExit's background work takes, then sets a flag for each target package. Matching
     * uses contains, so any package name containing the target string counts.
     */
    public void checkInstalledApps() {
        try{
            // This clear happens outside the lock; the list is then replaced inside it.
            if (InstalledShareApps.shareApps != null && InstalledShareApps.shareApps.size() > 0) {
                InstalledShareApps.shareApps.clear();
            }
            synchronized (ShowVideoActivity.class) {
                InstalledShareApps.shareApps = InstalledShareApps.loadShareApps(getApplicationContext());
                if (InstalledShareApps.shareApps != null && InstalledShareApps.shareApps.size() > 0) {
                    for (ShareAppInfo recent : InstalledShareApps.shareApps) {
                        if (recent.getPackageName().contains("com.facebook.katana")) {
                            facebookInstalled = true;
                        }
                        if (recent.getPackageName().contains("com.instagram.android")) {
                            instagramInstalled = true;
                        }
                        if (recent.getPackageName().contains("com.twitter.android")) {
                            twitterInstalled = true;
                        }
                        if (recent.getPackageName().contains("com.whatsapp")) {
                            whatsappInstalled = true;
                        }
                        if (recent.getPackageName().contains("com.linkedin.android")) {
                            linkedinInstalled = true;
                        }
                    }
                }
            }
        }catch (Exception e){}

    }

    /**
     * One-shot scanner client: the constructor connects, the connect callback requests the scan
     * and the completion callback disconnects.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String path;
        private MediaScannerConnection scanner;

        public MediaScanner(Context context, String path) {
            this.path = path;
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            scanner.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * Shows the exit dialog, removes the media store row and the file on a background thread, then
     * dismisses the dialog and closes the screen whether or not anything was deleted.
     */
    private void deleteAndExit() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try{
                    if (exitDialog != null && !exitDialog.isShowing()) {
                        exitDialog.show();
                    }
                }catch (Exception e){}
            }

            protected Void doInBackground(Void... voids) {
                // Serialises with checkInstalledApps, which takes the same class lock.
                synchronized (ShowVideoActivity.class) {
                    Cursor videoCursor = null;
                    try {
                        File mediaFile = new File(mediaPath);
                        if (mediaFile.exists()) {
                            String[] t_videoColumns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
                            // Queries every external video row with no selection and compares
                            // paths in Java, stopping at the first row whose DATA equals this
                            // file's path.
                            videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, t_videoColumns, null, null, null);
                            if (videoCursor != null) {
                                while (videoCursor.moveToNext()) {
                                    String path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    if (path != null) {
                                        if (path.equals(mediaFile.getPath())) {
                                            String id = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                            // Deletes only that row by its _ID.
                                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                    MediaStore.Video.Media._ID + '=' + id, null);
                                            break;
                                        }
                                    }
                                }
                                videoCursor.close();
                            }
                            // The scan request completes asynchronously; the file is deleted right
                            // after it is issued.
                            new MediaScanner(getApplicationContext(), mediaFile.getPath());
                            mediaFile.delete();
                        }
                    } catch (Exception e) {
                        // Ignore
                    } finally {
                        // Also closes the cursor when an exception skipped the normal close.
                        if (videoCursor != null) {
                            videoCursor.close();
                        }
                    }
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try{
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                }catch (Exception e){}
                // Runs on the main thread after the background work, even if the query or delete
                // failed.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        }.execute();
    }

    /**
     * Created in onCreate, so the handler is bound to the main looper; message 0 is the only
     * message it acts on.
     */
    private Handler getHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // message 0: saving finished, restore the save button
                if (msg.what == 0) {
                    // The null checks let a late message run safely if the views were never set
                    // up.
                    if(progressBar!=null){
                        progressBar.stop();
                    }
                    if(saveIcon!=null){
                        saveIcon.setVisibility(View.VISIBLE);
                        saveIcon.setImageResource(R.drawable.ic_video_saved);
                    }
                    if(saveLayout!=null){
                        saveLayout.setEnabled(true);
                    }
                }
            }
        };
    }

    /**
     * Replaces every "mp4" in the file name, so "VID_1.mp4" becomes "VID_1.gif"; a name without
     * "mp4" keeps its name and only moves to the GIF folder.
     */
    public String getGifPath(String videoPath) {
        File videoFile = new File(videoPath);
        String gifName = videoFile.getName().replace("mp4", "gif");
        File gifDirectory = new File(getGifDirectory());
        // Joining the File with a string uses its path, giving folder plus separator plus name.
        return gifDirectory + File.separator + gifName;
    }

    /**
     * Picks DCIM/Camera or a second DCIM subfolder depending on the shared setting and makes sure
     * the folder exists.
     */
    public String getGifDirectory() {
        String createDirectory;
        if(InstalledShareApps.useDefaultCameraFolder()){
            createDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + File.separator + "Camera";
        }else{
            createDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + File.separator + "s9 camera";
        }
        createDirectory(createDirectory);
        return createDirectory;
    }

    public boolean createDirectory(String directory) {
        // Returns true only when the folder was newly created; false both when it already existed
        // and when mkdirs failed. The caller ignores the result.
        boolean result = false;
        File file = new File(directory);
        if (!file.exists()) {
            result = file.mkdirs();
        }
        return result;
    }

    /**
     * Swaps the GIF icon for a spinner, converts the video on a background thread and restores the
     * button on the main thread according to the result.
     */
    private class GifConvertTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gifIcon.setVisibility(View.GONE);
            gifProgressBar.start();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return convertToGif();
        }

        protected Boolean convertToGif() {
            try {
                GifFrameExtractor gifFrameExtractor = new GifFrameExtractor();
                gifFrameExtractor.setFrameRate(4);
                gifFrameExtractor.setTimeRange(0,videoDuration);
                // Frames are a quarter of the video size, so a 1080x1920 video gives 270x480
                // frames.
                gifFrameExtractor.setSize(videoWidth / 4, videoHeight / 4);
                ArrayList<Bitmap> frames= gifFrameExtractor.extractFrames(mediaPath);
                GifEncoder encoder = new GifEncoder();
                // An empty frame list makes get(0) throw, which is caught below and reported as
                // failure.
                encoder.setFirstFrame(frames.get(0));
                encoder.start(gifPath);
                // Starts at 1 because frame 0 was already passed as the first frame.
                for(int i=1,size=frames.size();i<size;i++){
                    encoder.addFrame(frames.get(i));
                }
                encoder.finish();
                return true;
            }catch(Exception e){
                return false;
            }catch (Error e){
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cleared on both outcomes, so the other buttons and back work again.
            converting = false;
            if (result) {
                gifIcon.setVisibility(View.VISIBLE);
                gifIcon.setImageResource(R.drawable.ic_video_gif_done);
                gifProgressBar.stop();
                try{
                    ToastUtil.makeText(ShowVideoActivity.this,getResources().getString(R.string.video_to_gif_done), Toast.LENGTH_SHORT).show();
                }catch (Exception e){}
                // Scans the GIF so it shows up in the gallery; the GIF button stays disabled, so
                // one conversion runs per screen.
                MediaScannerConnection.scanFile(ShowVideoActivity.this, new String[]{gifPath}, null, null);
            } else {
                gifIcon.setVisibility(View.VISIBLE);
                gifIcon.setImageResource(R.drawable.ic_video_gif);
                gifProgressBar.stop();
                // Only a failure re-enables the button, allowing another attempt.
                gifLayout.setEnabled(true);
            }
        }
    }
}
