package com.base.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.util.RateDialogHelper2;
import com.base.common.helper2.PackageChecker;
import com.base.common.imageanim.PicViewActivity;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.function.main.util.FirebaseAnalytic;

import java.io.File;

/**
 * 分享页面，包含分享到一些社交类的应用
 */

public class OneS10ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private String outputPath;
    private long lastClickTime;

    //back button
    private ImageView backUpView;
    //back to camera / close button
    private ImageView backToHomeView;

    //preview of the image to share
    private ImageView profileImage;

    //Share to Instagram
    private LinearLayout instagramLayout;
    //Share to Twitter
    private LinearLayout twitterLayout;
    //Share to Whatsapp
    private LinearLayout whatsappLayout;
    //Share to Facebook
    private LinearLayout facebookLayout;
    //Other Shareable Apps
    private LinearLayout moreShareLayout;

    //free ads
    private LinearLayout cameraXLayout;
    private LinearLayout s9CameraLayout;
    private LinearLayout mixCameraLayout;
    private LinearLayout oneS10CameraLayout;

    private boolean instagramInstalled;
    private boolean facebookInstalled;
    private boolean twitterInstalled;
    private boolean whatsappInstalled;

    private boolean enterFromCamera;

    private void shareToPackage(String packageName) {
        try {
            if (outputPath != null) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                File imageFile = new File(outputPath);
                if (imageFile.exists() && imageFile.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setType("image/*");
                        Uri imageUri = getMediaUri(imageFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                imageUri);
                    } else {
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(imageFile));
                    }
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                // Restricting the intent to one package means the chooser lists only that app's
                // share targets.
                shareIntent.setPackage(packageName);
                // NEW_TASK lets the chooser start as a separate task from this screen.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Turns any launch failure, such as no matching activity, into false so callers can fall back.
     */
    private boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get ContentProvider's uri for the image file
     *
     * @param f image file
     * @return URI
     */
    public Uri getMediaUri(File f) {
        final String path = f.getAbsolutePath();

        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (f.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // Returns null when the file is gone. The caller then puts a null EXTRA_STREAM.
                return null;
            }
        }
    }

    public void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        if (!tryStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage(null);
            if (!tryStartActivity(context, intent)) {
                try {
                    ToastUtil.makeText(context, context.getString(AppResources.Str.no_google_play_toast), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }
    }

    public void initViews() {
        outputPath = getIntent().getStringExtra("extra_output");
        // Defaults to true, so a caller that omits the extra gets the back-to-camera icon rather
        // than the close icon.
        enterFromCamera = getIntent().getBooleanExtra("enter_from_camera", true);

        backUpView = (ImageView) findViewById(AppResources.Id.back_up);
        backToHomeView = (ImageView) findViewById(AppResources.Id.back_to_home);

        if (enterFromCamera) {
            backToHomeView.setImageResource(AppResources.Drawable2.selector_share_back_to_camera);
        } else {
            backToHomeView.setImageResource(AppResources.Drawable2.selector_share_close);
        }

        profileImage = (ImageView) findViewById(AppResources.Id.profile_image);

        //Share actionbar
        instagramLayout = (LinearLayout) findViewById(AppResources.Id.instagram);
        twitterLayout = (LinearLayout) findViewById(AppResources.Id.twitter);
        whatsappLayout = (LinearLayout) findViewById(AppResources.Id.whatsapp);
        facebookLayout = (LinearLayout) findViewById(AppResources.Id.facebook);
        moreShareLayout = (LinearLayout) findViewById(AppResources.Id.more_share);

        //free ads
        cameraXLayout = (LinearLayout) findViewById(AppResources.Id.camera_x);
        s9CameraLayout = (LinearLayout) findViewById(AppResources.Id.s9_camera);
        mixCameraLayout = (LinearLayout) findViewById(AppResources.Id.mix_camera);
        oneS10CameraLayout = (LinearLayout) findViewById(AppResources.Id.one_s10_camera);
        // Hides at most one ad tile from this chain. A mix camera package hides the mix tile, a
        // camera X package hides the camera X tile, and any other package hides the S9 tile.
        if (PackageChecker.isMixCameraPackage(getPackageName())) {
            mixCameraLayout.setVisibility(View.GONE);
        } else if (PackageChecker.isCameraXPackage(getPackageName())) {
            cameraXLayout.setVisibility(View.GONE);
        } else {
            s9CameraLayout.setVisibility(View.GONE);
        }

        // Runs after the chain above and overrides it. For an S9 package, the S9 tile is shown
        // again and the One S10 tile is hidden instead.
        if (PackageChecker.isS9CameraPackage(getPackageName())) {
            oneS10CameraLayout.setVisibility(View.GONE);
            s9CameraLayout.setVisibility(View.VISIBLE);
        }
    }

    public void initImageAndListeners() {
        // When no path came with the intent, the path saved under "edit_extra_output" in default
        // preferences is used. The preview stays empty only if both are null.
        if (outputPath != null) {
            g_2.a(this).a(outputPath).a(true).
                    a(DiskCacheStrategy.NONE).d().a(profileImage);
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Replacing outputPath here means the later share and preview clicks also use the
            // stored path.
            outputPath = sharedPreferences.getString("edit_extra_output", null);
            if (outputPath != null) {
                g_2.a(this).a(outputPath).a(true).
                        a(DiskCacheStrategy.NONE).d().a(profileImage);
            }
        }

        backUpView.setOnClickListener(this);
        backToHomeView.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        moreShareLayout.setOnClickListener(this);
        cameraXLayout.setOnClickListener(this);
        s9CameraLayout.setOnClickListener(this);
        mixCameraLayout.setOnClickListener(this);
        oneS10CameraLayout.setOnClickListener(this);
    }

    /**
     * detect phone is installed the app or not
     */
    public void detectInstalledApps() {
        try {
            // The static list is emptied before reloading, so the old entries are cleared before
            // the new list is assigned.
            if (InstalledShareApps.shareApps != null) {
                if (InstalledShareApps.shareApps.size() > 0) {
                    InstalledShareApps.shareApps.clear();
                }
            }

            // Held on the class lock so two instances of this screen cannot interleave loading and
            // assigning the shared static list. Clearing the old list above happens outside this
            // lock.
            synchronized (OneS10ShareActivity.class) {
                InstalledShareApps.shareApps = InstalledShareApps.loadShareApps(
                        getApplicationContext());
                if (InstalledShareApps.shareApps != null &&
                        InstalledShareApps.shareApps.size() > 0) {
                    for (ShareAppInfo sInfo : InstalledShareApps.shareApps) {
                        // This is a substring match, not an equality test. "com.whatsapp" also
                        // matches "com.whatsapp.w4b", so any package that contains the name sets
                        // the flag.
                        if (sInfo.getPackageName().contains("com.facebook.katana")) {
                            facebookInstalled = true;
                        }
                        if (sInfo.getPackageName().contains("com.instagram.android")) {
                            instagramInstalled = true;
                        }
                        if (sInfo.getPackageName().contains("com.twitter.android")) {
                            twitterInstalled = true;
                        }
                        if (sInfo.getPackageName().contains("com.whatsapp")) {
                            whatsappInstalled = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backUpView) {
            // Gives a 500 ms debounce. lastClickTime is shared by every button, so a tap on any
            // one of them blocks all the others for the next 500 ms. It is updated only when a
            // click is accepted.
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                finish();
                overridePendingTransition(0, AppResources.Anim.activity_out);
                FirebaseAnalytic.onEvent(OneS10ShareActivity.this,
                        "savepage_click_back");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == backToHomeView) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                // broadcast a finish request
                android.support.v4.content.c.a(this).
                        a(new Intent("receiver_finish"));
                finish();
                overridePendingTransition(0, AppResources.Anim.activity_out);
                FirebaseAnalytic.onEvent(OneS10ShareActivity.this,
                        "savepage_click_camera");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == profileImage) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {

                Intent intent = new Intent(this, PicViewActivity.class);
                // outputPath may be null here if neither the intent nor the preferences supplied a
                // path.
                intent.putExtra("image_file", outputPath);
                Rect rect = new Rect();
                // PicViewActivity receives the preview's on-screen bounds and scale type.
                // Disabling the default transition below leaves any opening effect to that screen.
                profileImage.getGlobalVisibleRect(rect);
                intent.putExtra("rect", rect);
                intent.putExtra("scaleType", profileImage.getScaleType());

                startActivity(intent);
                overridePendingTransition(0, 0);

                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == instagramLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                FirebaseAnalytic.onEvent(OneS10ShareActivity.this,
                        "savepage_click_share_para",
                        "instagram");
                if (instagramInstalled) {
                    shareToPackage("com.instagram.android");
                } else {
                    try {
                        ToastUtil.makeText(OneS10ShareActivity.this,
                                "You have not installed this app",
                                Toast.LENGTH_SHORT).
                                show();
                    } catch (Exception e) {
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == twitterLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                FirebaseAnalytic.onEvent(OneS10ShareActivity.this,
                        "savepage_click_share_para",
                        "twitter");
                if (twitterInstalled) {
                    shareToPackage("com.twitter.android");
                } else {
                    try {
                        ToastUtil.makeText(OneS10ShareActivity.this,
                                "You have not installed this app",
                                Toast.LENGTH_SHORT).
                                show();
                    } catch (Exception e) {
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == whatsappLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                FirebaseAnalytic.onEvent(OneS10ShareActivity.this,
                        "savepage_click_share_para",
                        "whatsapp");
                if (whatsappInstalled) {
                    shareToPackage("com.whatsapp");
                } else {
                    try {
                        ToastUtil.makeText(OneS10ShareActivity.this,
                                "You have not installed this app",
                                Toast.LENGTH_SHORT).
                                show();
                    } catch (Exception e) {
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == facebookLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                FirebaseAnalytic.onEvent(OneS10ShareActivity.this,
                        "savepage_click_share_para",
                        "facebook");
                if (facebookInstalled) {
                    shareToPackage("com.facebook.katana");
                } else {
                    try {
                        ToastUtil.makeText(OneS10ShareActivity.this,
                                "You have not installed this app",
                                Toast.LENGTH_SHORT).
                                show();
                    } catch (Exception e) {
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == moreShareLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                FirebaseAnalytic.onEvent(OneS10ShareActivity.this,
                        "savepage_click_share");
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                boolean picShared = false;
                File imageFile = outputPath != null ? new File(outputPath) : null;
                if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                    picShared = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setType("image/*");
                        Uri imageUri = getMediaUri(imageFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                imageUri);
                    } else {
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(imageFile));
                    }
                }
                // The chooser opens only when a readable image file exists. A null or missing path
                // shows "Error!" instead.
                if (picShared) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                } else {
                    try {
                        ToastUtil.makeText(OneS10ShareActivity.this,
                                "Error!", Toast.LENGTH_SHORT).
                                show();
                    } catch (Exception e) {
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == cameraXLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                openAppStore(OneS10ShareActivity.this, "com.galaxys.camera4k");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == s9CameraLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                openAppStore(OneS10ShareActivity.this, "com.galaxys.camera4k");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == mixCameraLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                openAppStore(OneS10ShareActivity.this, "com.galaxys.camera4k");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == oneS10CameraLayout) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                openAppStore(OneS10ShareActivity.this, "com.camera.one.s10.camera");
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // DENSITY_HIGH is 240 dpi. A 240 dpi screen gets the low layout, while a 320 dpi screen
        // gets the regular one.
        if (displayMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            setContentView(AppResources.Layout.activity_ones10_share_low);
        } else {
            setContentView(AppResources.Layout.activity_ones10_share);
        }

        // Must run before initImageAndListeners, which uses the views and outputPath set here.
        initViews();

        initImageAndListeners();

        // Detection runs on a worker thread because loading the share apps queries installed
        // packages. Until it finishes, every installed flag is still false. A quick tap on
        // Instagram, Twitter, WhatsApp or Facebook therefore shows the "not installed" toast even
        // when the app exists.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OneS10ShareActivity.this.detectInstalledApps();
            }
        });
        thread.start();

        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flags are instance fields reset on destroy. A new instance starts with all of them
        // false until its own detection finishes.
        instagramInstalled = false;
        facebookInstalled = false;
        twitterInstalled = false;
        whatsappInstalled = false;
        if (profileImage != null) {
            Drawable drawable = profileImage.getDrawable();
            if (drawable != null) {

                // Clears the drawable's callback so it no longer refers back to the destroyed
                // view.
                drawable.setCallback(null);
            }
            // profileImage is nulled after cleanup, so nothing may use it after onDestroy.
            profileImage.setBackground(null);
            profileImage = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key skips the debounce and always finishes the screen with the same
        // exit animation and event as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, AppResources.Anim.activity_out);
            FirebaseAnalytic.onEvent(OneS10ShareActivity.this,
                    "savepage_click_back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();

        String pkgName = getPackageName();
        // Both operands test the same package name, so the block runs only for
        // com.galaxys.camera4k.
        if ("com.galaxys.camera4k".equals(pkgName)
                && "com.galaxys.camera4k".equals(pkgName)) {
            //show the rate dialog on every 20th start
            RateDialogHelper2.showCount += 1;
            // showCount is static and survives across instances within the process. It resets to 0
            // only when the dialog is actually shown.
            if (RateDialogHelper2.showCount == 20 &&
                    !RateDialogHelper2.rated &&
                    !RateDialogHelper2.dismissed) {
                RateDialogHelper2.showRateDialog(this);
                RateDialogHelper2.showCount = 0;
            }
        }
    }
}
