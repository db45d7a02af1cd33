/*
 * Shows a just-saved picture with buttons to share it, view it full screen or leave the page, and
 * records most taps as analytics events. onCreate runs initViews, which reads the intent extras,
 * finds the views and picks icons, then loadImageAndAds, which loads the picture and wires the
 * clicks. After that a worker thread runs detectInstalledApps, which scans the installed share
 * targets and sets the four installed flags that onClick reads. Most buttons share one
 * lastClickTime, so two handled taps must be more than 500 ms apart. Going home, making again and
 * opening the coin or prime views are sent to other screens as local broadcasts.
 */
package com.base.common;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.PackageChecker;
import com.base.common.helper2.RateDialogHelper;
import com.base.common.imageanim.PicViewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.function.main.util.FirebaseAnalytic;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.EmptyAdListener;
import com.galaxys.camera4k.R;

import java.io.File;
import java.util.Random;

/**
 * One listener serves every button wired in loadImageAndAds, and onClick tells the buttons apart
 * by comparing the view with each field.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backUpButton;
    private ImageView backToHomeButton;
    private ImageView profileImage;
    private LinearLayout instagramLayout;
    private LinearLayout twitterLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout facebookLayout;
    private LinearLayout moreShareLayout;
    private LinearLayout adLayout;
    private FrameLayout adFrameLayout;
    /**
     * Path of the picture to share. It comes from the extra_output extra, or from the
     * edit_extra_output preference in loadImageAndAds, and it may stay null.
     */
    private String imagePath;
    /**
     * These four flags are set only by detectInstalledApps on a worker thread and are reset in
     * onDestroy. While a flag is false, a tap on that app's button shows the not-installed toast.
     */
    private boolean instagramInstalled;
    private boolean twitterInstalled;
    private boolean whatsappInstalled;
    private boolean facebookInstalled;

    /**
     * Defaults to true when the extra is absent. It only picks the back-button icon, and only
     * outside the hard-coded package.
     */
    private boolean enterFromCamera;

    private Random random = new Random();

    /**
     * Sends the picture through a chooser limited to packageName and does nothing when imagePath
     * is null. If the file is missing, the intent still goes out, only without a type or stream.
     * Any failure, such as no activity to handle the intent, is swallowed silently.
     */
    private void shareToApp(String packageName) {
        try {
            if (imagePath != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                File file = new File(imagePath);
                if (file.exists() && file.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(file));
                    } else {
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                }

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                // setPackage makes the chooser offer only the one target app.
                shareIntent.setPackage(packageName);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        } catch (Exception e) {
        }
    }

    public Uri getShareUri(File file) {
        Uri uri = null;
        try {
            String filePath = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] {
                    filePath }, null);

            // If the same path is indexed more than once, only the first row's id is used.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                cursor.close();

                uri = Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } catch (Exception e) {
        }

        return uri;
    }

    /**
     * One timestamp shared by every debounced button, so a handled tap on any button ignores taps
     * on all the others for the next 500 ms.
     */
    private long lastClickTime;

    /**
     * Must run after setContentView and before loadImageAndAds, which uses the views found here
     * and applies its fallback when imagePath is still null.
     */
    public void initViews() {
        // The extra may be absent, and then imagePath is null until loadImageAndAds checks
        // preferences.
        imagePath = getIntent().getStringExtra("extra_output");
        enterFromCamera = getIntent().getBooleanExtra("enter_from_camera", true);

        backUpButton = (ImageView) this.findViewById(R.id.back_up);
        backToHomeButton = (ImageView) this.findViewById(R.id.back_to_home);

        // In the hard-coded package the icon follows the static enteredFromHome flag. In other
        // packages the is_enter_from_homepage preference wins first, and then the
        // enter_from_camera extra chooses back-to-camera or close.
        if (this.getPackageName().equals("com.galaxys.camera4k")) {
            if (!InstalledShareApps.enteredFromHome) {
                backToHomeButton.setImageResource(R.drawable.selector_share_back_to_camera);
            } else {
                backToHomeButton.setImageResource(R.drawable.selector_tab_home);
            }
        } else {
            if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_enter_from_homepage", false)) {
                backToHomeButton.setImageResource(R.drawable.selector_tab_home);
            } else {
                if (enterFromCamera) {
                    backToHomeButton.setImageResource(R.drawable.selector_share_back_to_camera);
                } else {
                    backToHomeButton.setImageResource(R.drawable.selector_share_close);
                }
            }
        }

        profileImage = (ImageView) this.findViewById(R.id.profile_image);

        instagramLayout = (LinearLayout) this.findViewById(R.id.instagram);
        twitterLayout = (LinearLayout) this.findViewById(R.id.twitter);
        whatsappLayout = (LinearLayout) this.findViewById(R.id.whatsapp);
        facebookLayout = (LinearLayout) this.findViewById(R.id.facebook);
        moreShareLayout = (LinearLayout) this.findViewById(R.id.more_share);
        adFrameLayout = (FrameLayout) this.findViewById(R.id.frame_ad_layout);
        adLayout = (LinearLayout) this.findViewById(R.id.ad_layout);

        // primeLayout is found and wired only for these packages. Elsewhere it stays null, which
        // onResume checks before hiding it.
        if ((PackageChecker.isAltPackageX(this.getPackageName()) || PackageChecker.isMainPackage(this.getPackageName()))) {
            primeLayout = (LinearLayout) this.findViewById(R.id.prime);
            primeLayout.setVisibility(
                    View.VISIBLE);
            primeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounce: the tap is ignored within 500 ms of the last handled tap on any
                    // button.
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        FirebaseAnalytic.onEvent(ShareActivity.this, "prime_entrance_para", "savepage");
                        FirebaseAnalytic.onEvent(ShareActivity.this, "topbar_savepage_click_prime");
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }

        // coinLayout and coinText are set only for package Z and stay null elsewhere, so onResume
        // null-checks coinText.
        if (PackageChecker.isPackageZ(this.getPackageName())) {
            coinLayout = (LinearLayout) this.findViewById(R.id.coin_layout);
            coinText = (TextView) findViewById(R.id.coin_text);

            coinLayout.setVisibility(
                    View.VISIBLE);
            coinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_coin_system_view"));
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });

            // Each opening of this page adds one coin. With no stored value the count starts from
            // 20, so the first visit stores and shows 21.
            int coins = PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getInt("coin_quantity", 20) + 1;
            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putInt("coin_quantity", coins).apply();
            coinText.setText(String.valueOf(coins));
        }

        // Found for every package, because loadImageAndAds sets listeners on these two views in
        // all cases.
        removeAdLayout = (LinearLayout) this.findViewById(R.id.remove_ad);

        makeAgainLayout = (LinearLayout) this.findViewById(R.id.make_again);
        makeAgainIcon = (ImageView) findViewById(R.id.make_again_icon);

        // The same homepage preference picks the make-again icon, whatever the package.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage", false)) {
            makeAgainIcon.setImageResource(R.drawable.ic_make_again_home);
        } else {
            makeAgainIcon.setImageResource(R.drawable.ic_make_again);
        }
    }

    /**
     * Loads the picture without memory or disk cache, so a file rewritten at the same path shows
     * its current content. It then registers this activity as the click listener of every button.
     * For the prime-capable packages it also posts a check to the decor view to run 2 seconds
     * later.
     */
    public void loadImageAndAds() {
        if (imagePath != null) {
            Glide.with(this).load(imagePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(profileImage);
        } else {
            // Falls back to the path saved under edit_extra_output. The value stays in imagePath
            // and is later used for sharing and the full-screen view.
            imagePath = PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getString("edit_extra_output", null);
            if (imagePath != null) {
                Glide.with(this).load(imagePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(profileImage);
            }
        }

        backUpButton.setOnClickListener(this);
        backToHomeButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        instagramLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        moreShareLayout.setOnClickListener(this);

        removeAdLayout.setOnClickListener(this);
        makeAgainLayout.setOnClickListener(this);

        if ((PackageChecker.isAltPackageX(ShareActivity.this.getPackageName()) || PackageChecker.isMainPackage(this.getPackageName()))) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_prime_month", false);
                        // the banner is never shown here
                        if (false) {
                            if (AdManager.getInstance(getApplicationContext()).hasAd("banner")) {
                                FirebaseAnalytic.onEvent(ShareActivity.this, "ad_download_sticker_show_para", "have");
                                adLayout.removeAllViews();
                                adView = AdManager.getInstance(getApplicationContext()).showAdWithListener(ShareActivity.this, "banner", null, adLayout, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FirebaseAnalytic.onEvent(ShareActivity.this, "close_native_ad");
                                        adFrameLayout.setVisibility(View.GONE);
                                    }
                                });
                                if (adView != null) {
                                    adFrameLayout.setVisibility(View.VISIBLE);
                                    FirebaseAnalytic.onEvent(ShareActivity.this, "ad_download_sticker_show");
                                    if (adLayout.getChildCount() == 0) {
                                        adFrameLayout.setVisibility(View.GONE);
                                    }
                                    adView.setListener(new EmptyAdListener() {
                                        @Override
                                        public void onAdClicked(AdBean ad) {
                                            super.onAdClicked(ad);
                                            FirebaseAnalytic.onEvent(ShareActivity.this, "ad_download_sticker_click");
                                        }
                                    });
                                } else {
                                    adFrameLayout.setVisibility(View.GONE);
                                }
                            } else {
                                adFrameLayout.setVisibility(View.GONE);

                                FirebaseAnalytic.onEvent(ShareActivity.this, "ad_download_sticker_show_para", "no");
                                AdManager.getInstance(getApplicationContext()).preloadAds(ShareActivity.this, "banner");
                                long adTime = PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getLong("ad_request_download_sticker_time", System.currentTimeMillis());

                                long delta = (System.currentTimeMillis() - adTime) / 1000;
                                FirebaseAnalytic.onEvent(ShareActivity.this, "ad_download_sticker_showfail_request_time", delta > 30 ? "31" : String.valueOf(delta));
                                PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putLong("ad_request_download_sticker_time", System.currentTimeMillis()).apply();
                            }
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * Runs on a worker thread started in onCreate. It reloads the static
     * InstalledShareApps.shareApps list and sets the flag of each of the four apps whose package
     * id appears in some entry's package name. The match is by substring, so any package name
     * containing com.whatsapp counts. Exceptions are swallowed, and any flag not reached by then
     * stays false.
     */
    public void detectInstalledApps() {
        try {
            if (InstalledShareApps.shareApps != null && InstalledShareApps.shareApps.size() > 0) {
                InstalledShareApps.shareApps.clear();
            }
            // Locks on the class object, so scans from several instances of this activity reload
            // and walk the static list one at a time.
            synchronized (ShareActivity.class) {
                InstalledShareApps.shareApps = InstalledShareApps.loadShareApps(getApplicationContext());
                if (InstalledShareApps.shareApps != null) {
                    if (InstalledShareApps.shareApps.size() > 0) {
                        for (ShareAppInfo info : InstalledShareApps.shareApps) {
                            if (info.getPackageName().contains("com.facebook.katana")) {
                                facebookInstalled = true;
                            }
                            if (info.getPackageName().contains("com.instagram.android")) {
                                instagramInstalled = true;
                            }
                            if (info.getPackageName().contains("com.twitter.android")) {
                                twitterInstalled = true;
                            }
                            if (info.getPackageName().contains("com.whatsapp")) {
                                whatsappInstalled = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each branch that acts checks the 500 ms debounce, and it updates lastClickTime only when it
     * handles the tap.
     */
    @Override
    public void onClick(View v) {
        // Finishes only this page, with the exit animation, and sends no broadcast.
        if (v == backUpButton) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                finish();
                this.overridePendingTransition(0, R.anim.activity_out);
                FirebaseAnalytic.onEvent(this, "savepage_click_back");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == backToHomeButton) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receiver_finish"));
                finish();
                this.overridePendingTransition(0, R.anim.activity_out);
                FirebaseAnalytic.onEvent(this, "savepage_click_camera");

                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("start_main_activity"));
                }

                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == profileImage) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                Intent intent = new Intent(ShareActivity.this, PicViewActivity.class);
                intent.putExtra("image_file", imagePath);

                Rect rect = new Rect();
                profileImage.getGlobalVisibleRect(rect);
                intent.putExtra("rect", rect);
                intent.putExtra("scaleType", profileImage.getScaleType());

                startActivity(intent);
                this.overridePendingTransition(0, 0);

                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == instagramLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                FirebaseAnalytic.onEvent(this, "savepage_click_share_para", "instagram");

                if (instagramInstalled) {
                    shareToApp("com.instagram.android");
                } else {
                    // The toast call is wrapped in a try block, so a failing toast still lets
                    // lastClickTime update below.
                    try {
                        ToastUtil.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == twitterLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                FirebaseAnalytic.onEvent(this, "savepage_click_share_para", "twitter");

                if (twitterInstalled) {
                    shareToApp("com.twitter.android");
                } else {
                    try {
                        ToastUtil.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == whatsappLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                FirebaseAnalytic.onEvent(this, "savepage_click_share_para", "whatsapp");

                if (whatsappInstalled) {
                    shareToApp("com.whatsapp");
                } else {
                    try {
                        ToastUtil.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == facebookLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                FirebaseAnalytic.onEvent(this, "savepage_click_share_para", "facebook");

                if (facebookInstalled) {
                    shareToApp("com.facebook.katana");
                } else {
                    try {
                        ToastUtil.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == moreShareLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                FirebaseAnalytic.onEvent(this, "savepage_click_share");

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                File file = imagePath != null ? new File(imagePath) : null;
                if (file != null && file.exists() && file.isFile()) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(file));
                        } else {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    } catch (Exception e) {
                        try {
                            ToastUtil.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    try {
                        ToastUtil.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == removeAdLayout) {
            if (PackageChecker.isPackageZ(this.getPackageName())) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("show_coin_system_view"));
                    lastClickTime = System.currentTimeMillis();
                }
            } else {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("show_prime_view"));
                    lastClickTime = System.currentTimeMillis();
                }
            }
        } else if (v == makeAgainLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receiver_finish"));
                finish();
                this.overridePendingTransition(0, R.anim.activity_out);

                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("start_main_activity"));
                }

                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Released in onDestroy only when it is non-null.
     */
    private AdBean adView;
    private LinearLayout primeLayout;
    private LinearLayout coinLayout;
    private LinearLayout removeAdLayout;
    private ImageView makeAgainIcon;
    private LinearLayout makeAgainLayout;
    private TextView coinText;

    /**
     * Order matters: the layout must be set before initViews finds views. The scan starts last and
     * runs off the main thread, so the page can show before the installed flags are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initViews();
        loadImageAndAds();

        new Thread(new Runnable() {
            @Override
            public void run() {
                detectInstalledApps();
            }
        }).start();

        // Removes the window background drawable, so only the layout itself is drawn behind the
        // picture.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Resets the installed flags, clears the picture drawable's callback and drops profileImage.
     * For the prime-capable packages with a banner, it destroys the banner, preloads another and
     * logs the request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        facebookInstalled = false;
        instagramInstalled = false;
        twitterInstalled = false;
        whatsappInstalled = false;

        if (profileImage != null) {
            Drawable globalDrawable = profileImage.getDrawable();
            if (globalDrawable != null) {
                globalDrawable.setCallback(null);
            }
            profileImage.setBackground(null);
            profileImage = null;
        }

        if ((PackageChecker.isAltPackageX(this.getPackageName()) || PackageChecker.isMainPackage(this.getPackageName())) && adView != null) {
            adView.destroy();
            AdManager.getInstance(getApplicationContext()).preloadAds(this, "banner");
            FirebaseAnalytic.onEvent(this, "ad_request_download_sticker");
        }
    }

    /**
     * The hardware back key works like the back button, with the same animation and event, but it
     * skips the debounce and does not update lastClickTime.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(0, R.anim.activity_out);
            FirebaseAnalytic.onEvent(this, "savepage_click_back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on every return to the page. It rereads the coin count with a default of 20 and does
     * not increment it, so a count changed elsewhere is shown here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_remove_ad", false)) {
            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_prime_month", false);
        }
        // the prime entry is always hidden
        if (primeLayout != null) {
            primeLayout.setVisibility(View.GONE);
        }

        if (PackageChecker.isPackageZ(this.getPackageName())) {
            int coins = PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getInt("coin_quantity", 20);

            if (coinText != null) {
                coinText.setText(String.valueOf(coins));
            }
        }
    }

    /**
     * Counts page starts in the static RateDialogHelper.rateCounter, only for the hard-coded
     * package; other packages return first. On the 20th start, if neither rate nor later was
     * chosen, it shows the rate dialog and resets the count to 0. Errors are swallowed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            String packageName = this.getPackageName();
            if (!"com.galaxys.camera4k".equals(packageName) || !"com.galaxys.camera4k".equals(packageName)) {
                return;
            }
            RateDialogHelper.rateCounter++;
            // The check uses ==, so once the counter passes 20 without a reset, the dialog never
            // shows again in this process.
            if (RateDialogHelper.rateCounter == 20 && !RateDialogHelper.rateClicked && !RateDialogHelper.laterClicked) {
                RateDialogHelper.showRateDialog(ShareActivity.this);
                RateDialogHelper.rateCounter = 0;
            }
        } catch (Exception e) {
        }
    }
}
