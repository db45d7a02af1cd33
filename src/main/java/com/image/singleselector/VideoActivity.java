/*
 * Plays one local video file, whose path arrives in the "saved_media_file" intent extra, through
 * an ExoPlayer drawn on a SurfaceView whose container is sized from the video's first frame.
 * initViews, called from onCreate, builds the player and wires every control: play or pause, loop,
 * seek bar, speed labels, an info dialog filled from MediaStore, and a capture button that saves
 * the current frame as a JPEG and opens a preview dialog to delete, keep or share it. The flags
 * playing, playbackEnded and looping are shared by the click handlers, the lifecycle callbacks and
 * onPlayerStateChanged, and each path that changes playback also sets the flags and the play icon
 * to match. Progress is drawn by a self-rescheduling Handler message that starts when the player
 * reports ready and stops when the player is gone, at the end of playback, or in onDestroy.
 * onRestart rebuilds the player from mediaUri, and onPlayerError and onDestroy release it, which
 * is why handlers check player for null.
 */
package com.image.singleselector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.helper2.InstalledShareApps;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.facebook.adx.custom.utils.AppUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements SurfaceHolder.Callback so that surfaceCreated can hand the surface to the player once
 * it exists, and Player.EventListener so that ready, ended and error events from the player drive
 * the time labels, seek bar and play icon.
 */
public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    /**
     * Gets its Surface attached to the player in surfaceCreated and again in onRestart; the player
     * draws no video until one of those runs.
     */
    private SurfaceView surfaceView;
    /**
     * Container around the surface; initViews gives it the full screen width and a height from the
     * first frame's aspect ratio.
     */
    private FrameLayout videoFrame;

    /**
     * Filled by the info button from the MediaStore video row whose DATA equals mediaFilePath;
     * when no row matches they keep their old values or stay null or 0, and the dialog then shows
     * "null", "failure" or "00:00".
     */
    private String displayName;
    private String dateTaken;
    private String fileSize;
    private String filePath;
    private long duration;
    /**
     * Formats DATE_TAKEN milliseconds for the info dialog.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Formats elapsed milliseconds; onPlayerStateChanged switches its pattern between "mm:ss" and
     * "HH:mm:ss", and the info dialog and progress labels share whichever pattern is current.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Pixel size of the first frame from getVideoFrame, kept as floats so the height/width ratio
     * in initViews divides without truncation, and shown rounded in the info dialog.
     */
    private float videoWidth;
    private float videoHeight;

    private ImageView cancelButton;
    private ImageView infoButton;
    private ImageView playButton;
    private ImageView loopButton;
    private ImageView shootButton;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private TextView speed05Text;
    private TextView speed075Text;
    private TextView speed1Text;
    private TextView speed125Text;
    private TextView speed15Text;
    private TextView speed2Text;

    /**
     * Path string from the intent; used for the first frame, the MediaStore match in the info
     * dialog and frame capture, while mediaUri, parsed from the same string, feeds the player's
     * media source here and in onRestart.
     */
    private String mediaFilePath;
    private Uri mediaUri;

    /**
     * Null after releasePlayer, which runs on a player error and in onDestroy, so every use is
     * guarded by a null check.
     */
    private SimpleExoPlayer player;
    /**
     * Only read when playback reaches the end; the loop button toggles it.
     */
    private boolean looping;
    /**
     * Starts true because surfaceCreated and onResume both start playback without a press.
     */
    private boolean playing = true;
    /**
     * Set only when the end is reached with looping off; cleared by any restart from 0, a user
     * seek, a speed change, onRestart and onResume, and it decides whether play and capture treat
     * the position as the end.
     */
    private boolean playbackEnded;

    /**
     * Names shots by local time to the second, as IMG_yyyyMMdd_HHmmss.jpg, so two captures within
     * the same second map to one path and the later write replaces the file.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Set by saveShot just before the preview dialog opens; the dialog's handlers and dismiss
     * listener all act on this path.
     */
    private String lastShotPath;
    /**
     * Set true by each dialog button before it dismisses, so the dismiss listener keeps the file;
     * the listener resets it to false, so the next shot starts unhandled.
     */
    private boolean shotHandled = false;

    /**
     * Registers a saved image with MediaStore, then asks the scanner to index it; returns quietly
     * on an empty path or null context. The MIME type is "image/" plus the file's extension, so
     * ".../IMG_x.jpg" is inserted as "image/jpg", and a path with no extension falls back to
     * "image/jpeg".
     */
    private void addImageToMediaStore(final Context context, String path) {
        if (TextUtils.isEmpty(path) || context == null) {
            return;
        }
        // Sized for the two values put below.
        ContentValues values = new ContentValues(2);
        String extension = getFileExtension(path);
        if (TextUtils.isEmpty(extension)) {
            extension = "jpeg";
        }
        values.put("mime_type", "image/" + extension);
        values.put("_data", path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The MediaScanner constructor connects at once and runs the scan from its own callbacks,
        // so the instance needs no reference kept here.
        new MediaScanner(context, path);
    }

    /**
     * Shows the captured bitmap in a borderless dialog about the screen width minus a margin, with
     * delete, save and share buttons that all act on lastShotPath. Closing it any other way (the
     * back key, since touches outside do not cancel) runs the dismiss listener with shotHandled
     * false, which deletes the shot from disk and from MediaStore.
     */
    private void showShootDialog(Bitmap bitmap) {
        View view = View.inflate(this, R.layout.dialog_shoot, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.shoot_image);

        ImageView imageViewDelete = (ImageView) view.findViewById(R.id.shoot_delete);
        ImageView imageViewSave = (ImageView) view.findViewById(R.id.shoot_save);
        ImageView imageViewShare = (ImageView) view.findViewById(R.id.shoot_share);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by resource name; layouts without it return null,
        // hence the check before it is made transparent.
        View titleDividerId = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDividerId != null) titleDividerId.setBackgroundColor(Color.TRANSPARENT);
        imageView.setImageBitmap(bitmap);
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() below so the dismiss listener does not repeat the deletion.
                shotHandled = true;
                try {
                    File file = new File(lastShotPath);
                    if (file != null && file.exists()) {
                        // Queries every external image row with no selection and compares DATA in
                        // Java; the break stops after the first row that matches the shot's path.
                        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String data = cursor.getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                                if (data != null) {
                                    if (data.equals(file.getPath())) {
                                        String id = cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                                        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                        // Removes that row by its _ID, so the gallery entry goes
                                        // away along with the file deleted below.
                                        getContentResolver().delete(uri, MediaStore.Images.ImageColumns._ID + "=" + id,
                                                null);
                                        break;
                                    }
                                }
                            }
                            cursor.close();
                        }
                        // The scan is requested before the file is deleted, and its result arrives
                        // later on the scanner connection.
                        new MediaScanner(getApplicationContext(), file.getPath());
                        file.delete();
                    }
                } catch (Exception e) {
                }

                // Runs whether or not the deletion threw, since the catch above ignores failures.
                dialog.dismiss();
            }
        });
        imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs no file work because saveShot already wrote and registered the
                // JPEG; it only marks the shot as kept and tells in-app receivers of
                // "refresh_video_shoot_image" which path to load.
                shotHandled = true;
                Intent intent = new Intent();
                intent.setAction("refresh_video_shoot_image");
                intent.putExtra("video_shoot_image_path", lastShotPath);
                LocalBroadcastManager.getInstance(VideoActivity.this).sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shotHandled = true;
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File file = new File(lastShotPath);
                    if (file != null && file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(file));
                        } else {
                            shareIntent.setType("image/*");
                            Uri uri = Uri.fromFile(file);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            VideoActivity.this.getResources().getString(R.string.image_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    // NEW_TASK lets the chooser start as its own task.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VideoActivity.this.startActivity(Intent.createChooser(shareIntent,
                            VideoActivity.this.getResources().getString(R.string.image_share)));
                } catch (Exception e) {
                }
                // Sharing also keeps the shot and sends the same refresh broadcast as save, even
                // when starting the chooser failed.
                Intent intent = new Intent();
                intent.setAction("refresh_video_shoot_image");
                intent.putExtra("video_shoot_image_path", lastShotPath);
                LocalBroadcastManager.getInstance(VideoActivity.this).sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        // Runs on every dismissal, including the ones made by the three buttons; only a dismissal
        // with no button press deletes the shot, using the same query-and-delete steps as the
        // delete button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!shotHandled) {
                    try {
                        File file = new File(lastShotPath);
                        if (file != null && file.exists()) {
                            String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String data = cursor.getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                                    if (data != null) {
                                        if (data.equals(file.getPath())) {
                                            String id = cursor.getString(cursor
                                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                                            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                            getContentResolver().delete(uri, MediaStore.Images.ImageColumns._ID + "=" + id,
                                                    null);
                                            break;
                                        }
                                    }
                                }
                                cursor.close();
                            }
                            new MediaScanner(getApplicationContext(), file.getPath());
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                } else shotHandled = false;
            }
        });
        // Any failure while showing or sizing the dialog is ignored, so the shot stays saved with
        // no preview.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog width is ScreenUtils.getScreenWidth() minus SizeUtils.dp2px(30f). The window attributes are applied only
            // after show(), and any failure here is ignored.
            params.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            // With cancelable true and touch-outside false, the back key still dismisses, and that
            // path deletes the shot.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Reports whether the window's decor view has a direct child whose resource entry name is
     * "navigationBarBackground"; it is false until the decor has that child, which is why it is
     * checked on focus rather than in onCreate.
     */
    public static boolean hasNavigationBar(Activity activity) {
        boolean result = false;
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        if (root != null) {
            for (int i = 0; i < root.getChildCount(); i++) {
                root.getChildAt(i).getContext().getPackageName();
                // Children with no id (-1) are skipped before getResourceEntryName, which needs a
                // real resource id.
                if (root.getChildAt(i).getId() != -1 && "navigationBarBackground".equals(activity.getResources().getResourceEntryName(root.getChildAt(i).getId()))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * One-shot scanner client: the constructor stores the path and connects,
     * onMediaScannerConnected requests the scan, and onScanCompleted disconnects, so one instance
     * handles exactly one path.
     */
    public static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;
        private String path;

        public MediaScanner(Context context, String path) {
            this.path = path;
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner pick the type from the file extension.
            this.connection.scanFile(this.path, null);
        }

        public void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }
    }

    /**
     * Returns the text after the last '.', or "" for a null or empty path, no dot, or a trailing
     * dot; "a/IMG_1.jpg" gives "jpg" and "a/b." gives "".
     */
    private String getFileExtension(String path) {
        if ((path != null) && (path.length() > 0)) {
            int i = path.lastIndexOf('.');
            if ((i > -1) && (i < path.length() - 1)) {
                return path.substring(i + 1);
            }
        }
        return "";
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the package's save folder, creating the
     * folder first, then registers it with MediaStore. lastShotPath is set before writing, so if
     * the write fails the dialog still receives a path, and its handlers check that the file
     * exists before touching it.
     */
    private void saveShot(Bitmap bitmap) {
        String savePath = getSaveDirectory();
        File folder = new File(savePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Absolute path of the new file inside the folder, named from fileNameFormat.
        lastShotPath = new File(folder, "IMG_" + fileNameFormat.format(new Date()) + ".jpg").getAbsolutePath();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(lastShotPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            addImageToMediaStore(getApplicationContext(), lastShotPath);
        } catch (Exception e) {
        }
    }

    /**
     * Message 0 is the progress tick: it copies the player's position to the label and seek bar,
     * then reschedules itself 1 ms later. removeMessages before each send keeps at most one tick
     * queued even when ready is reported again, and the chain stops once player is null or when
     * the end of playback, or onDestroy, removes the message.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                if (player != null) {
                    long current = player.getCurrentPosition();

                    positionText.setText(timeFormat.format(new Date(current)));

                    // Seek bar progress and max are both in milliseconds, so this position lines
                    // up with the max set on ready.
                    seekBar.setProgress((int) current);

                    progressHandler.removeMessages(0);
                    progressHandler.sendEmptyMessageDelayed(0, 1);
                }
            }
        }
    };

    /**
     * Setup in dependency order: layout, intent path, formats, views, frame sizing, surface
     * callback, player, then listeners. Any exception here, such as a missing extra or a null
     * first frame, reaches the catch in onCreate, which finishes the activity.
     */
    private void initViews() {
        setContentView(R.layout.activity_video);

        mediaFilePath = getIntent().getStringExtra("saved_media_file");
        mediaUri = Uri.parse(mediaFilePath);

        videoFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("mm:ss");
        // UTC keeps the zone offset out of elapsed times, so 65,000 ms prints as "01:05" on any
        // device.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        cancelButton = findViewById(R.id.btn_cancel);
        infoButton = findViewById(R.id.btn_info);
        playButton = findViewById(R.id.btn_play);
        loopButton = findViewById(R.id.btn_loop);
        shootButton = findViewById(R.id.btn_shoot);
        seekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);
        speed05Text = findViewById(R.id.speed_0_5);
        speed075Text = findViewById(R.id.speed_0_75);
        speed1Text = findViewById(R.id.speed_1);
        speed125Text = findViewById(R.id.speed_1_25);
        speed15Text = findViewById(R.id.speed_1_5);
        speed2Text = findViewById(R.id.speed_2);

        // The first frame gives the video's pixel size before the player has decoded anything, so
        // the layout can be fixed now.
        Bitmap videoBitmap = getVideoFrame(mediaFilePath);
        videoWidth = videoBitmap.getWidth() * 1.0f;
        videoHeight = videoBitmap.getHeight() * 1.0f;
        float ratio = videoHeight / videoWidth;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth();
        // The frame width is set to ScreenUtils.getScreenWidth() and the height is scaled by the video ratio. For
        // example, ScreenUtils.getScreenWidth() = 1080 with a 1280x720 frame gives ratio 0.5625 and a height of
        // round(607.5) = 608.
        params.height = Math.round(ScreenUtils.getScreenWidth() * ratio);
        videoFrame.setLayoutParams(params);

        // The surface is created after this method returns and the view is laid out, so player,
        // assigned just below, already exists when surfaceCreated runs.
        surfaceView.getHolder().addCallback(this);

        //ExoPlayer
        player = ExoPlayerFactory.newSimpleInstance(this);

        //Produces DataSource instances through which media data is loaded
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));

        //This is the MediaSource representing the media to be played
        com.google.android.exoplayer2.source.ExtractorMediaSource videoSource =
                new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

        //Prepare the player with the source
        player.prepare(videoSource);

        //Set listener
        player.addListener(this);

        // Closing uses the same exit animation as the back key in onKeyDown.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        // Reads the video's details from MediaStore and shows them in a dialog; any exception,
        // including a failed query, leaves the dialog unshown.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] projection = new String[]{MediaStore.Video.VideoColumns._ID,
                            MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATA,
                            MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.WIDTH,
                            MediaStore.Video.VideoColumns.HEIGHT, MediaStore.Video.VideoColumns.DURATION,
                            MediaStore.Video.VideoColumns.DATE_TAKEN};
                    // Queries every external video row with no selection; the loop has no break,
                    // so if several rows share the path the last one's values win.
                    Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                            null, null, null);
                    File file = new File(mediaFilePath);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String data = cursor.getString(
                                    cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                            if (data.equals(file.getPath())) {
                                displayName = cursor.getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                                dateTaken = cursor
                                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                            }
                        }
                        cursor.close();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                    View view = View.inflate(VideoActivity.this, R.layout.dialog_detail, null);
                    builder.setView(view);
                    TextView titleText = view.findViewById(R.id.title);
                    TextView addressText = view.findViewById(R.id.address);
                    TextView timeText = view.findViewById(R.id.time);
                    TextView widthText = view.findViewById(R.id.width);
                    TextView heightText = view.findViewById(R.id.height);
                    TextView durationText = view.findViewById(R.id.duration);
                    TextView sizeText = view.findViewById(R.id.size);
                    TextView pathText = view.findViewById(R.id.path);

                    LinearLayout okLayout = view.findViewById(R.id.ok);

                    addressText.setVisibility(View.GONE);
                    durationText.setVisibility(View.VISIBLE);
                    // Drops the extension from the title, so "clip.mp4" becomes "clip".
                    if (displayName != null && displayName.contains("."))
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    titleText.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    try {
                        // DATE_TAKEN is parsed as epoch milliseconds; a null or non-numeric value
                        // throws here and the label reads "failure".
                        timeText.setText(getResources().getString(R.string.image_time) + ": "
                                + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        timeText.setText(getResources().getString(R.string.image_time) + ": failure");
                    }
                    // Width and height come from the first frame measured in initViews rather than
                    // from the MediaStore row.
                    widthText.setText(
                            getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                    heightText.setText(
                            getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                    durationText.setText(getResources().getString(R.string.video_duration) + ": "
                            + timeFormat.format(new Date(duration)));
                    if (fileSize != null) {
                        // Sizes above 1024 KB are shown in whole MB, otherwise in whole KB, using
                        // integer division: 5,242,880 bytes is 5120 KB and prints "5 MB", while
                        // 512,000 bytes prints "500 KB".
                        if (Long.valueOf(fileSize) / 1024 > 1024)
                            sizeText.setText(getResources().getString(R.string.image_size) + ": "
                                    + Long.valueOf(fileSize) / 1024 / 1024 + " MB");
                        else
                            sizeText.setText(getResources().getString(R.string.image_size) + ": "
                                    + Long.valueOf(fileSize) / 1024 + " KB");
                    } else
                        sizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                    pathText.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                    // Created after the views are filled so the OK handler can refer to the final
                    // dialog.
                    final Dialog dialog = builder.create();
                    okLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } catch (Exception e) {
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three states. After playback has ended, a press seeks to 0 and returns
                // to playing. When playing, it calls setPlayWhenReady(false). Otherwise it calls setPlayWhenReady(true). Each
                // branch keeps playing and the icon in step with the call it makes.
                if (playbackEnded) {
                    playbackEnded = false;
                    playing = true;
                    if (player != null) {
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) playButton.setImageResource(R.drawable.video_play);
                } else if (playing) {
                    playing = false;
                    if (player != null) player.setPlayWhenReady(false);
                    if (playButton != null) playButton.setImageResource(R.drawable.video_pause);
                } else {
                    playing = true;
                    if (player != null) player.setPlayWhenReady(true);
                    if (playButton != null) playButton.setImageResource(R.drawable.video_play);
                }
            }
        });
        // Only flips the flag and its icon; the flag takes effect when the player next reports the
        // ended state.
        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!looping) {
                    looping = true;
                    loopButton.setImageResource(R.drawable.ic_video_loop_select);
                } else {
                    looping = false;
                    loopButton.setImageResource(R.drawable.ic_video_loop);
                }
            }
        });
        // Saves and previews the frame at the current position; with a null player the press does
        // nothing.
        shootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // After playback ends, the capture uses getDuration(), the same value used as the seek
                    // bar maximum. Otherwise it uses getContentPosition().
                    if (playbackEnded) captureFrame(mediaFilePath, player.getDuration());
                    else captureFrame(mediaFilePath, player.getContentPosition());
                }
            }
        });
        // Progress values are milliseconds because the max was set from the player's duration on
        // ready.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, because the periodic updates also set progress. A drag
                // also clears playbackEnded and returns to the playing state.
                if (fromUser) {
                    if (player != null) {
                        player.seekTo(progress);
                        player.setPlayWhenReady(true);
                        playing = true;
                        playbackEnded = false;
                        if (playButton != null) playButton.setImageResource(R.drawable.video_play);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each of the six speed labels works the same way, differing only in the rate passed to
        // PlaybackParameters and which label is tinted.
        speed05Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Every speed button restarts from position 0 in the playing state, and it
                    // highlights only its own label.
                    PlaybackParameters parameters = new PlaybackParameters(0.5f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                    playing = true;
                    playbackEnded = false;
                    speed05Text.setTextColor(Color.parseColor("#F7B935"));
                    speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        speed075Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(0.75f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                    playing = true;
                    playbackEnded = false;
                    speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed075Text.setTextColor(Color.parseColor("#F7B935"));
                    speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        speed1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(1f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                    playing = true;
                    playbackEnded = false;
                    speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed1Text.setTextColor(Color.parseColor("#F7B935"));
                    speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        speed125Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(1.25f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                    playing = true;
                    playbackEnded = false;
                    speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed125Text.setTextColor(Color.parseColor("#F7B935"));
                    speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        speed15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(1.5f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                    playing = true;
                    playbackEnded = false;
                    speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed15Text.setTextColor(Color.parseColor("#F7B935"));
                    speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        speed2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(2f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                    playing = true;
                    playbackEnded = false;
                    speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                    speed2Text.setTextColor(Color.parseColor("#F7B935"));
                }
            }
        });
    }

    /**
     * Releases the player, detaches this listener and nulls the field, so later null checks skip
     * it and the progress tick stops rescheduling; a second call does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Picks the save folder by the running package name: for each listed package it is DCIM/Camera
     * when InstalledShareApps.isInstalled() is true, otherwise a folder under DCIM named for that
     * package. Any other package gets null, and the exception that saveShot then raises is caught
     * in captureFrame, so nothing is saved or previewed.
     */
    private String getSaveDirectory() {
        if ("com.galaxys.camera4k".equals(getPackageName())) {
            return InstalledShareApps.isInstalled() ? (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera") : (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "s9 camera");
        }
        if ("com.camera.x".equals(getPackageName())) {
            return InstalledShareApps.isInstalled() ? (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera") : (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera X");
        }
        if ("com.galaxys.camera4kx".equals(getPackageName())) {
            return InstalledShareApps.isInstalled() ? (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera") : (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "s9 camera");
        }
        if ("com.camera.one.s10.camera".equals(getPackageName())) {
            return InstalledShareApps.isInstalled() ? (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera") : (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "one s10 camera");
        }
        if ("com.camera.one.hw.camera".equals(getPackageName())) {
            return InstalledShareApps.isInstalled() ? (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera") : (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "one hw camera");
        }
        if ("cool.mi.camera".equals(getPackageName())) {
            return InstalledShareApps.isInstalled() ? (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera") : (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "cool mi camera");
        }
        if ("cool.ios.camera".equals(getPackageName())) {
            return InstalledShareApps.isInstalled() ? (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera") : (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "os13 camera");
        }
        return null;
    }

    private void showAd() {
        AppUtils.ShowAdByHours(this, "full_video", 3 * 60);
    }

    /**
     * Returns the retriever's default frame for the file, used only for its size; a null result
     * makes initViews throw.
     */
    public Bitmap getVideoFrame(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(uri);
        return retriever.getFrameAtTime();
    }

    /**
     * Finds the MediaStore content URI of an image by an exact DATA match and appends the row _ID
     * to the images base URI. With no matching row it inserts one for an existing file and returns
     * the new URI, and for a missing file it returns null.
     */
    public Uri getImageUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * After an error the player is released and null, so the controls and the progress tick do
     * nothing until onRestart builds a new player.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        releasePlayer();
        ToastUtil.makeText(VideoActivity.this, "error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
    }

    /**
     * MediaMetadataRetriever takes microseconds, hence the factor of 1000: 12,345 ms becomes
     * 12,345,000 µs. OPTION_CLOSEST_SYNC returns the nearest sync frame, so the saved image can
     * differ slightly from the frame on screen; a null frame or any exception means nothing is
     * saved or shown.
     */
    public void captureFrame(String filePath, long milliseconds) {
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(filePath);
            Bitmap bitmap = media.getFrameAtTime(milliseconds * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap != null) {
                // The JPEG is written first and the preview dialog opens at once, so the dialog's
                // delete, save and share handlers always read this shot's path.
                saveShot(bitmap);
                showShootDialog(bitmap);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    /**
     * The cases follow the player's state numbers: buffering (2) and idle (1) change nothing,
     * ended (4) either loops or marks the end, and ready (3) sets up the time labels and progress.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 2:
                break;
            // playback reached the end
            case 4: {
                // When looping is on, the end state returns to position 0 in the playing state
                // instead of being marked ended.
                if (looping) {
                    if (player != null) {
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) playButton.setImageResource(R.drawable.video_play);

                    playing = true;
                    playbackEnded = false;
                } else {
                    if (playButton != null) playButton.setImageResource(R.drawable.video_pause);

                    playbackEnded = true;

                    // The progress tick keeps running for about 100 ms after the end and is then
                    // removed, so the seek bar stops at its last position until playback restarts.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressHandler != null) progressHandler.removeMessages(0);
                        }
                    }, 100);
                }
            }
            break;
            case 1:
                break;
            // player is ready: show duration and start progress updates
            case 3: {
                if (player != null) {
                    // getDuration() serves as the duration here. It sets the seek bar maximum in
                    // milliseconds, which matches the progress values.
                    long duration = player.getDuration();
                    long current = player.getCurrentPosition();

                    // Durations of an hour or more switch to hours, so 3,725,000 ms prints
                    // "01:02:05", while 125,000 ms prints "02:05"; the pattern is stored on the
                    // shared format.
                    timeFormat.applyPattern(duration >= 3600000L ? "HH:mm:ss" : "mm:ss");
                    positionText.setText(timeFormat.format(new Date(current)));
                    durationText.setText(timeFormat.format(new Date(duration)));

                    // The int cast covers durations up to about 24 days of milliseconds.
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) current);

                    // Ready is reported again after seeks and buffering, and each time restarts
                    // the tick; the removeMessages in the handler keeps it to a single chain.
                    progressHandler.sendEmptyMessageDelayed(0, 0);
                }
            }
            break;
        }
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    /**
     * If setup throws, the activity finishes instead of showing a half-built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            initViews();
            // Clears the window background drawable once the layout is in place.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        mediaUri = null;
        // Removes any queued progress tick.
        if (progressHandler != null) progressHandler.removeMessages(0);
    }

    /**
     * The back key gets the same exit animation as the cancel button and is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses only when playback has not ended, so an ended video keeps its pause icon and end flag
     * for onResume to restart from 0.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (!playbackEnded) {
                if (player != null) player.setPlayWhenReady(false);
                if (playButton != null) playButton.setImageResource(R.drawable.video_pause);
            }
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Builds a fresh player, since the old one may have been released by an error, and attaches
     * the holder's current surface directly. It then starts from 0 in the playing state; if
     * surfaceCreated also runs afterwards, it attaches the surface again and seeks to 0 again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();

        player = ExoPlayerFactory.newSimpleInstance(this);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));

        com.google.android.exoplayer2.source.ExtractorMediaSource videoSource =
                new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

        player.prepare(videoSource);

        player.addListener(this);

        player.setVideoSurface(surfaceView.getHolder().getSurface());

        player.seekTo(0L);
        player.setPlayWhenReady(true);
        playing = true;
        playbackEnded = false;
    }

    /**
     * Pairs with onPause: every resume starts playback again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // After an end, resuming starts over from 0 in the playing state. Otherwise it calls
        // setPlayWhenReady(true) and shows the play icon.
        if (playbackEnded) {
            if (player != null) {
                player.seekTo(0L);
                player.setPlayWhenReady(true);
            }

            playing = true;
            playbackEnded = false;
            if (playButton != null) playButton.setImageResource(R.drawable.video_play);
        } else {
            if (player != null) player.setPlayWhenReady(true);

            if (playButton != null) playButton.setImageResource(R.drawable.video_play);
        }
    }

    /**
     * When focus returns and a navigation bar background view exists, the bar is set to black on
     * Lollipop and later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && hasNavigationBar(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            com.blankj.utilcode.util.BarUtils.setNavBarColor(this, Color.BLACK);
    }

    /**
     * Attaches the new surface to the player and starts from 0, resetting the position label to
     * zero before the first progress tick.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0L);
            player.setPlayWhenReady(true);

            positionText.setText(timeFormat.format(new Date(0)));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
