/*
 * Shows a captured photo for review and lets the user save it, edit it, share it or throw it away.
 * onCreate reads the image path and capture rotation from the launching intent, decodes and
 * EXIF-rotates the file, and sizes the preview from its aspect ratio. A background thread fills
 * flags for which share targets are installed, and the share listeners read those flags. An
 * orientation listener, active only between onResume and onPause, turns the shown bitmap so it
 * stays upright. Leaving without saving deletes both the file and its media-store row. Saving
 * hands the path to ShareActivity after a short delay.
 */
package com.camera.function.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.base.common.toast.ToastUtil;
import com.base.common.ShareAppInfo;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.util.DisplayUtil;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.ViewAnimator;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.facebook.adx.custom.utils.AppUtils;
import com.galaxys.camera4k.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowPictureActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout bottomBar;
    private LinearLayout backLayout;
    private FrameLayout saveLayout;
    private ImageView cancelIcon;
    private FrameLayout overlayFrame;
    private ImageView editIcon;
    private RotateLoading loadingView;
    private ImageView topIcon;
    private TextView saveText;
    private TextView editText;
    private ImageView imageView;
    private TextView titleText;
    private Bitmap rotatedBitmap;
    private ProgressDialog progressDialog;
    private LinearLayout editLayout;
    private FrameLayout rootView;
    private String imagePath;
    /**
     * Set only by the save button; it decides whether going back keeps the file (true) or deletes
     * it through deleteAndFinish (false).
     */
    private boolean saveRequested;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Written by checkInstalledApps on a worker thread and read by the share click listeners on
     * the UI thread; each stays false until that scan finds a match, so a tap before the scan ends
     * shows the not-installed toast.
     */
    private boolean facebookInstalled;
    private boolean instagramInstalled;
    private boolean twitterInstalled;
    private boolean whatsappInstalled;
    private boolean linkedinInstalled;
    /**
     * Last device orientation snapped to 0, 90, 180 or 270 by handleOrientation; it starts at 0.
     */
    private int displayRotation;
    /**
     * Rotation, in degrees, already applied to rotatedBitmap on top of its EXIF rotation;
     * rotateImage turns the bitmap by the difference between the target and this value.
     */
    private float currentRotation;
    /**
     * Capture rotation exactly as passed in the intent, kept even after currentRotation is reset
     * to 0 for 90 or 270.
     */
    private float baseRotation;
    /**
     * Closes the screen when anyone in the app sends the local "receiver_finish" broadcast; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };
    /**
     * Created at the end of initViews and only enabled while the activity is resumed, so sensor
     * callbacks stop when the screen is not visible.
     */
    private OrientationEventListener orientationListener;
    /**
     * True when the photo is neither square nor 4:3; it selects the landscape back and edit icons.
     */
    private boolean landscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad call comes before the layout is set, so it runs even if inflation then fails.
        super.onCreate(savedInstanceState);
        showAd();
        // Any inflation or setup failure, out-of-memory included, closes the screen rather than
        // leaving it half built.
        try {
            setContentView(R.layout.activity_show_picture);
            IntentFilter finishFilter = new IntentFilter();
            finishFilter.addAction("receiver_finish");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, finishFilter);
            initViews();
            // Clears the window background so only the inflated layout paints behind the photo.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError e) {
            finish();
        }
    }

    private void showAd() {
        AppUtils.ShowAdByHours(this, "full_preview", 60);
    }

    private void initViews() {
        // Cancelable dialog shown by deleteAndFinish while the discarded photo is being removed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Exiting...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        imagePath = getIntent().getStringExtra("saved_image_file");
        // Capture rotation from the caller; 90 and 270 are reset to 0 below, so only 0 and 180
        // survive as the starting currentRotation.
        currentRotation = (float) getIntent().getIntExtra("saved_image_rotation", 0);
        baseRotation = currentRotation;

        if (currentRotation == 270f) {
            currentRotation = 0f;
        } else if (currentRotation == 90f) {
            currentRotation = 0f;
        }

        rootView = findViewById(R.id.root_view);
        overlayFrame = findViewById(R.id.photo_view);
        imageView = findViewById(R.id.image);
        bottomBar = findViewById(R.id.frame_layout);
        backLayout = findViewById(R.id.button_ok);
        saveLayout = findViewById(R.id.save_layout);
        editLayout = findViewById(R.id.cancel_button);
        cancelIcon = findViewById(R.id.btn_cancel);
        topIcon = findViewById(R.id.cancel_action);
        editIcon = findViewById(R.id.done_action);
        loadingView = findViewById(R.id.progress_bar);
        titleText = findViewById(R.id.top_panel);
        saveText = findViewById(R.id.save_text);
        editText = findViewById(R.id.edit_text);

        rootView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);

        ViewAnimator.showWithAnimation(bottomBar, this, R.anim.fadein, 0);

        // A missing path or a file that fails to decode leaves the image view empty, but the
        // buttons and share panel are still set up.
        if (imagePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                // Width over height as a float, checked against exact values: 1.0 is square, and
                // 4/3 or 3/4 is the 4:3 case in either orientation.
                float aspectRatio = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);
                if (aspectRatio == 1.0f) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    // Square photos get a screen-width square pinned to the top, e.g. 1080 by 1080
                    // on a 1080-wide screen.
                    params.width = DisplayUtil.getScreenWidth();
                    params.height = DisplayUtil.getScreenWidth();
                    params.gravity = Gravity.TOP;
                    imageView.setLayoutParams(params);
                    cancelIcon.setImageResource(R.drawable.ic_review_back);
                    topIcon.setImageResource(R.drawable.ic_review_save);
                    editIcon.setImageResource(R.drawable.ic_review_edit);
                    landscape = false;
                } else if (aspectRatio == (1280f / 960f) || aspectRatio == (960f / 1280f)) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = DisplayUtil.getScreenWidth();
                    // A 3:4 box under the full width, e.g. 1080 / 3 * 4 = 1440 pixels tall on a
                    // 1080-wide screen.
                    params.height = Math.round((DisplayUtil.getScreenWidth() / 3f) * 4f);
                    params.gravity = Gravity.TOP;
                    imageView.setLayoutParams(params);
                    cancelIcon.setImageResource(R.drawable.ic_review_back);
                    topIcon.setImageResource(R.drawable.ic_review_save);
                    editIcon.setImageResource(R.drawable.ic_review_edit);
                    landscape = false;
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = DisplayUtil.getScreenWidth();
                    params.height = DisplayUtil.getScreenHeight();
                    params.gravity = Gravity.TOP;
                    imageView.setLayoutParams(params);
                    cancelIcon.setImageResource(R.drawable.ic_review_back_land);
                    topIcon.setImageResource(R.drawable.ic_review_save);
                    editIcon.setImageResource(R.drawable.ic_review_edit_land);
                    landscape = true;
                }

                // BitmapFactory ignores EXIF orientation, so the tag is read here and the pixels
                // are turned by hand; a missing tag, an unknown value or a read error leaves the
                // angle at 0.
                int rotationAngle = 0;
                try {
                    ExifInterface exifInterface = new ExifInterface(imagePath);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotationAngle = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotationAngle = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotationAngle = 270;
                            break;
                    }
                } catch (Exception | Error ignored) {
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                // The filtered copy becomes the base that rotateImage turns further on each
                // orientation change.
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                    imageView.setImageBitmap(rotatedBitmap);
                }
            }
        }

        initShareViews();

        // Callbacks arrive often while the device moves; any error from a single update is dropped
        // so the listener keeps running.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    handleOrientation(orientation);
                } catch (Exception ignored) {
                }
            }
        };
    }

    /**
     * Turns the shown bitmap to an absolute target angle by rotating it by the difference from
     * currentRotation. For example, from 0 to 270 it rotates by 270, and from 270 back to 0 by
     * -270. Each call rotates the previous result, so currentRotation must always match what is
     * shown. Every branch of the scale-type check sets FIT_CENTER.
     */
    private void rotateImage(float targetRotation) {
        if (targetRotation == 90f || targetRotation == 270f) {
            if (baseRotation == 90f || baseRotation == 270f) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } else {
            if (baseRotation == 90f || baseRotation == 270f) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        float diff = targetRotation - currentRotation;
        Matrix matrix = new Matrix();
        matrix.postRotate(diff);
        // Once onDestroy has recycled the bitmap this skips the turn, but currentRotation is still
        // updated.
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(rotatedBitmap);
        }
        currentRotation = targetRotation;
    }

    /**
     * Slide-up share panel; it is moved with translationY between its own height (hidden) and 0
     * (shown).
     */
    private LinearLayout snackbarPanel;
    private LinearLayout shareInstagram;
    private LinearLayout shareTwitter;
    private LinearLayout shareWhatsapp;
    private LinearLayout shareFacebook;
    private LinearLayout shareLinkedin;
    private LinearLayout shareMore;
    private LinearLayout shareCloseButton;

    /**
     * Binds the share panel, starts the installed-app scan, and wires each share button.
     */
    private void initShareViews() {
        snackbarPanel = findViewById(R.id.my_snackbar);
        shareInstagram = findViewById(R.id.share_instagram);
        shareTwitter = findViewById(R.id.share_twitter);
        shareWhatsapp = findViewById(R.id.share_whatsapp);
        shareFacebook = findViewById(R.id.share_facebook);
        shareLinkedin = findViewById(R.id.share_linkedin);
        shareMore = findViewById(R.id.share_more);
        shareCloseButton = findViewById(R.id.cancel_button_view);

        // Starts the panel hidden: made visible, slid down over 20 ms, then set GONE when the
        // animation ends.
        snackbarPanel.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarPanel, "translationY", 0f, snackbarPanel.getHeight());
        animator.setDuration(20L);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                snackbarPanel.setVisibility(View.GONE);
            }
        });

        // loadShareApps runs off the UI thread; any failure simply leaves every installed flag
        // false.
        Thread checkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkInstalledApps();
                } catch (Exception ignored) {
                }
            }
        });
        checkerThread.start();

        // Each per-app button logs its target under one event name and shares only when
        // checkInstalledApps found that package; otherwise it shows a toast, with toast errors
        // dropped.
        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "facebook");
                if (facebookInstalled) {
                    shareToApp("com.facebook.katana");
                } else {
                    try {
                        ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", ToastUtil.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        shareInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "instagram");
                if (instagramInstalled) {
                    shareToApp("com.instagram.android");
                } else {
                    try {
                        ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", ToastUtil.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "twitter");
                if (twitterInstalled) {
                    shareToApp("com.twitter.android");
                } else {
                    try {
                        ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", ToastUtil.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        shareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "whatsapp");
                if (whatsappInstalled) {
                    shareToApp("com.whatsapp");
                } else {
                    try {
                        ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", ToastUtil.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        shareLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "linkedin");
                if (linkedinInstalled) {
                    shareToApp("com.linkedin.android");
                } else {
                    try {
                        ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", ToastUtil.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        // Offers every app that accepts an image, with no package filter. If the file is gone the
        // intent goes out with no image stream at all.
        shareMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytic.onEvent(ShowPictureActivity.this, "review_click_share");
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() && imageFile.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra("android.intent.extra.STREAM", getContentUri(imageFile));
                        } else {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(imageFile));
                        }
                    }
                    shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.image_share));
                    shareIntent.putExtra("android.intent.extra.TEXT", "");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                } catch (Exception ignored) {
                }
            }
        });

        shareCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarPanel, "translationY", 0f, snackbarPanel.getHeight());
                animator.setDuration(350L);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbarPanel.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Handles the bar buttons and the root view. button_ok is the back action and cancel_button is
     * the edit layout; both ids are used as the layout binds them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_ok:
                // Before saving, back discards the photo; after saving it only closes.
                if (!saveRequested) {
                    deleteAndFinish();
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                break;
            case R.id.root_view:
                // A tap anywhere on the root closes the share panel if it is open, with the same
                // 350 ms slide-down as the panel's close button.
                if (snackbarPanel != null && snackbarPanel.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarPanel, "translationY", 0f, snackbarPanel.getHeight());
                    animator.setDuration(350L);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarPanel.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case R.id.cancel_button:
                // Paths without a known image extension are not passed to the editor.
                if (!isImageFile(imagePath)) {
                    return;
                }
                // The edited copy gets a new timestamped name in the camera folder, so the
                // reviewed file itself is not overwritten.
                String outputPath = getCameraFolderPath() + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg";
                EditImageActivity.startEditActivity(this, imagePath, outputPath, 2, "single_image_to_edit");
                break;
            case R.id.save_layout:
                // Disabling the button prevents a second delayed message from being queued. The
                // 500 ms delay lets the loading spinner show before the handler moves on to
                // ShareActivity.
                saveRequested = true;
                saveLayout.setEnabled(false);
                topIcon.setVisibility(View.GONE);
                loadingView.start();
                handler.sendEmptyMessageDelayed(0, 500L);
                break;
            case R.id.share_layout:
                FirebaseAnalytic.onEvent(this, "review_click_share");
                // Made visible first so the slide from its height up to 0 can be seen.
                snackbarPanel.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarPanel, "translationY", snackbarPanel.getHeight(), 0f);
                animator.setDuration(350L);
                animator.start();
                break;
        }
    }

    /**
     * True when the path contains any listed extension anywhere, in all-lower or all-upper case
     * only; ".Jpg" does not match. A null path throws inside the loop and returns false.
     */
    private boolean isImageFile(String path) {
        try {
            String[] extensions = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF"};
            for (String ext : extensions) {
                if (path.contains(ext)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns the DCIM subfolder chosen by InstalledShareApps, either "Camera" or the alternate
     * name, and creates it if it does not exist yet.
     */
    private String getCameraFolderPath() {
        String dir;
        if (InstalledShareApps.useDefaultCameraFolder()) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "s9 camera";
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Builds the same image intent as the share-more button, but setPackage limits it to one app;
     * the chooser then lists only that package's share targets. Errors, such as an activity not
     * found, are dropped.
     */
    private void shareToApp(String packageName) {
        try {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            File imageFile = new File(imagePath);
            if (imageFile.exists() && imageFile.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("android.intent.extra.STREAM", getContentUri(imageFile));
                } else {
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(imageFile));
                }
            }
            shareIntent.putExtra("android.intent.extra.SUBJECT", "Share");
            shareIntent.putExtra("android.intent.extra.TEXT", "");
            shareIntent.setPackage(packageName);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the shared list of share-capable apps and raises the flag for each target whose
     * name occurs in a listed package name. Flags are only ever set to true, never cleared. The
     * class-level lock serializes the load and scan across activity instances that share the
     * static list.
     */
    public void checkInstalledApps() {
        try {
            if (InstalledShareApps.shareApps != null && InstalledShareApps.shareApps.size() > 0) {
                // The shared list is emptied before the lock is taken, and then replaced inside
                // it.
                InstalledShareApps.shareApps.clear();
            }
            synchronized (ShowPictureActivity.class) {
                InstalledShareApps.shareApps = InstalledShareApps.loadShareApps(getApplicationContext());
                if (InstalledShareApps.shareApps != null && InstalledShareApps.shareApps.size() > 0) {
                    for (ShareAppInfo app : InstalledShareApps.shareApps) {
                        // Uses contains rather than equality, so any package whose name includes
                        // the target string also sets the flag.
                        if (app.getPackageName().contains("com.facebook.katana")) {
                            facebookInstalled = true;
                        }
                        if (app.getPackageName().contains("com.instagram.android")) {
                            instagramInstalled = true;
                        }
                        if (app.getPackageName().contains("com.twitter.android")) {
                            twitterInstalled = true;
                        }
                        if (app.getPackageName().contains("com.whatsapp")) {
                            whatsappInstalled = true;
                        }
                        if (app.getPackageName().contains("com.linkedin.android")) {
                            linkedinInstalled = true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Sensor updates run only while resumed; onPause disables them again.
            orientationListener.enable();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            orientationListener.disable();
        } catch (Exception ignored) {
        }
    }

    /**
     * Created as a field, so it is bound to the main looper; it only reacts to message 0, which
     * the save button sends after 500 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (loadingView != null) {
                    loadingView.stop();
                }
                if (topIcon != null) {
                    topIcon.setVisibility(View.VISIBLE);
                    // Both branches set the same save icon.
                    if (landscape) {
                        topIcon.setImageResource(R.drawable.ic_review_save);
                    } else {
                        topIcon.setImageResource(R.drawable.ic_review_save);
                    }
                }
                // Passes the kept file to ShareActivity and closes this screen, so the file is not
                // deleted by a later back press.
                Intent intent = new Intent(ShowPictureActivity.this, ShareActivity.class);
                intent.putExtra("enter_from_camera", true);
                intent.putExtra("extra_output", imagePath);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.activity_in, 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering balances the registration in onCreate, which holds a reference to this
            // activity.
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }
            // Frees the preview pixels right away; rotateImage skips any later call because of the
            // isRecycled check.
            if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
                rotatedBitmap = null;
            }
            if (handler != null) {
                // Drops any pending save message so ShareActivity is not started after this screen
                // is gone.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Back closes an open share panel first; otherwise it follows the same keep-or-delete rule as
     * button_ok. It always consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackbarPanel != null && snackbarPanel.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarPanel, "translationY", 0f, snackbarPanel.getHeight());
                animator.setDuration(350L);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbarPanel.setVisibility(View.GONE);
                    }
                });
            } else if (!saveRequested) {
                deleteAndFinish();
            } else {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the media-store row whose DATA column equals the file's absolute path and returns its
     * content URI. If there is no row but the file exists, it inserts a new row with that path and
     * returns the inserted URI. It returns null if the file is missing or on any error.
     */
    public Uri getContentUri(File file) {
        try {
            String path = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Discards the captured photo: it shows the "Exiting..." dialog, removes the media-store row
     * and file on a worker thread, then dismisses the dialog and finishes. The screen closes even
     * if the file was already gone or deletion failed.
     */
    private void deleteAndFinish() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                        // Reads every external image row and matches on DATA in Java. The loop
                        // stops at the first row equal to the file path and deletes it by its _ID.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                if (data != null && data.equals(file.getPath())) {
                                    String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                    getContentResolver().delete(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Images.Media._ID + "=" + id, null);
                                    break;
                                }
                            }
                            cursor.close();
                        }
                        // Asks the media scanner to rescan the path so its record follows the
                        // file's removal; the connection object manages its own connect, scan and
                        // disconnect.
                        new com.camera.function.main.ui.ShowPictureActivity.ScanConnection(
                                ShowPictureActivity.this.getApplicationContext(), file.getPath());
                        file.delete();
                    }
                } catch (Exception ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                // Runs on the UI thread after the background work, so the finish and the exit
                // animation come after the removal attempt.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        }.execute();
    }

    /**
     * Receives raw sensor degrees, or -1 when the device lies flat, which is ignored. The circular
     * distance from the last snapped angle must exceed 60 before it snaps again, so small wobbles
     * near a boundary do nothing. For example, with 0 stored, 100 snaps to (145 / 90 * 90) % 360 =
     * 90, while 350 is only 10 away and is ignored.
     */
    public void handleOrientation(int orientation) {
        if (orientation == -1) {
            return;
        }
        int diff = Math.abs(orientation - displayRotation);
        if (diff > 180) {
            diff = 360 - diff;
        }
        // snap to the nearest right angle only after a clear turn of the device
        if (diff > 60) {
            // Integer division rounds to the nearest multiple of 90, and % 360 folds 315 and above
            // back to 0.
            orientation = ((orientation + 45) / 90 * 90) % 360;
            if (orientation != displayRotation) {
                displayRotation = orientation;
                refreshRotation();
            }
        }
    }

    /**
     * Adds the screen's own rotation to the snapped device angle and inverts it to get the angle
     * the image must turn. For example, device 90 on a display at ROTATION_0 gives (360 - 90) %
     * 360 = 270 for rotateImage.
     */
    public void refreshRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int angle = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
        }
        int rotated = (displayRotation + angle) % 360;
        rotated = (360 - rotated) % 360;
        rotateImage((float) rotated);
    }

    /**
     * One-shot scanner client: the constructor connects, the connected callback scans the single
     * path, and the completion callback disconnects. The object lives only through these
     * callbacks.
     */
    private static class ScanConnection implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;
        private String filePath;

        public ScanConnection(Context context, String path) {
            filePath = path;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // scanFile must wait until the connection reports ready, which is why it is called
            // here and not in the constructor.
            connection.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }
}
