/*
 * Drives the app's home screen. On creation it may show a full-screen ad, picks a layout by screen
 * aspect ratio, and wires the feature tiles, a three-column button grid and a banner to the
 * camera, editor, store and upgrade screens. Each route tells its target what to open by writing
 * shared-preference flags just before the target activity starts, and one shared 500 ms timestamp
 * gates each tap. onResume may show a native ad and starts a 4-second handler loop that redraws
 * the banner; onPause releases the ad, and onDestroy stops the loop and unregisters the local
 * broadcast receiver added in onCreate. Exiting takes a second back press within 2 seconds.
 */
package com.camera.function.main.homepage;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galaxys.camera4k.R;
import com.base.common.helper2.AdAndUpdateHelper;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.SizeUtils;
import com.camera.function.main.billing.PrimeActivity;
import com.camera.function.main.indicator.IndicatorSelection;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.SettingsActivity;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.image.singleselector.ImageProductionActivity;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;

import java.util.Random;

/**
 * Ads are skipped when either the is_remove_ad or the is_prime_month preference is true. The same
 * two-flag check guards the interstitial, the native ad and every route to PrimeActivity.
 */
public class CameraHomePageActivity extends AppCompatActivity {

    /**
     * Shared source for the 1-in-N ad draws in onCreate and onResume.
     */
    private Random random = new Random();
    private TextView titleText1;
    private TextView titleText2;
    private LinearLayout bannerLayoutLeft;
    private LinearLayout bannerLayoutRight;
    private ImageView logoImage1;
    private ImageView logoImage2;
    private ImageView bannerImage;
    /**
     * Recreated on every banner refresh; its only use is nextInt(1), which can only return 0.
     */
    private Random textRandom;
    /**
     * Holds the last banner draw. Only 0 can be drawn, so the "Removed Ads" layout is applied on
     * every tick.
     */
    private int bannerIndex;
    private ImageView goPrimeImage;
    private ImageView settingImage;
    private ImageView cameraImage;
    private RecyclerView homeButtonList;
    private FrameLayout lightEffectLayout;
    private FrameLayout filterLayout;
    private FrameLayout eyesEnlargeLayout;
    private FrameLayout slimFaceLayout;
    /**
     * One timestamp shared by the icon and tile click handlers, the grid item clicks, the banner
     * and the broadcast receiver. A tap is ignored if any accepted tap happened less than 500 ms
     * earlier; the banner also accepts a gap of exactly 500 ms.
     */
    private long lastClickTime;
    /**
     * Each animator is kept as a field so the ACTION_UP branch can cancel the one that ACTION_DOWN
     * started on the same tile.
     */
    private ObjectAnimator lightEffectAnimator;
    private ObjectAnimator filterAnimator;
    private ObjectAnimator eyesEnlargeAnimator;
    private ObjectAnimator slimFaceAnimator;
    /**
     * Height divided by width in pixels; it selects the layout and is also passed to
     * HomepageAdapter.
     */
    private float screenRatio;
    /**
     * Time of the last back press that did not exit. Starting at 0 means the first press always
     * falls outside the 2-second window.
     */
    private long backPressTime = 0L;
    private ToastUtil exitToast;
    /**
     * Native ad currently shown in nativeAdLayout; set in onResume, then destroyed and cleared in
     * onPause.
     */
    private AdBean nativeAd;
    private LinearLayout nativeAdLayout;
    /**
     * N for the native-ad draw in onResume, parsed once in onCreate from the same preference as
     * the interstitial draw.
     */
    private int showIntervalTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the interstitial on roughly one out of every "fb_show_interval_times" entries
        String counterC_str = PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getString("fb_show_interval_times","1");
        // The stored string must parse to a positive integer: a non-number makes valueOf throw,
        // and zero or a negative value makes nextInt throw; neither is caught in onCreate. With
        // the default "1", nextInt(1) is always 0, so the check below runs on every creation.
        int counterC = Integer.valueOf(counterC_str);
        int left = random.nextInt(counterC);
        if(left == 0) {
            if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad",false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month",false)) {
                // If the "chaye3" ad is ready it is shown now. Otherwise a load is requested, so a
                // later entry may find it ready.
                AdManager mix = AdManager.getInstance(getApplicationContext());
                boolean isValid = mix.hasAd("chaye3");
                if (isValid) {
                    AdAndUpdateHelper.showAdDialog(this, "chaye3", "enter_homepage");
                } else {
                    mix.preloadAds(CameraHomePageActivity.this,"chaye3");
                }
            }
        }


        try {
            // The first value is the width in pixels despite its name. The ratio is height over
            // width, e.g. 2280 / 1080 ≈ 2.11.
            float density = getResources().getDisplayMetrics().widthPixels * 1.0f;
            float height = getResources().getDisplayMetrics().heightPixels * 1.0f;
            screenRatio = height / density;
        }catch (Exception e) {
            float density = Resources.getSystem().getDisplayMetrics().widthPixels * 1.0f;
            float height = Resources.getSystem().getDisplayMetrics().heightPixels * 1.0f;
            screenRatio = height / density;
        }

        // Taller screens get their own layout
        if(screenRatio > 1.9) {
            setContentView(R.layout.activity_camera_homepage_tall);
        } else {
            setContentView(R.layout.activity_camera_homepage);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mix_finish_homepage_activity");
        intentFilter.addAction("show_prime_view");
        // Registered here and unregistered in onDestroy; actionReceiver handles both actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);

        // initViews must run before initListeners, which attaches listeners to the views that
        // initViews finds.
        initViews();
        initListeners();

        getWindow().setBackgroundDrawable(null); //去除底色
        // Parsed again, apart from counterC, for the draw in each onResume. The same
        // positive-integer rule applies, but there the draw sits inside a try block.
        showIntervalTimes = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getString("fb_show_interval_times","1"));
    }

    private void initViews() {
        // Banner
        bannerLayoutLeft = findViewById(R.id.banner_left);
        bannerLayoutRight = findViewById(R.id.banner_right);
        logoImage1 = findViewById(com.galaxys.camera4k.R.id.logo_1);
        logoImage2 = findViewById(com.galaxys.camera4k.R.id.logo_2);
        titleText1 = findViewById(com.galaxys.camera4k.R.id.title_text1);
        // Every title and tile label gets the same asset font; each call builds a new Typeface
        // from the asset.
        titleText1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        titleText2 = findViewById(com.galaxys.camera4k.R.id.title_text2);
        titleText2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        TextView lightEffectText = findViewById(com.galaxys.camera4k.R.id.light_effect_text);
        lightEffectText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        TextView filterText = findViewById(R.id.filter_text);
        filterText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        TextView eyesEnlargeText = findViewById(com.galaxys.camera4k.R.id.eyes_enlarge_text);
        eyesEnlargeText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        TextView slimFaceText = findViewById(com.galaxys.camera4k.R.id.slim_face_text);
        slimFaceText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        bannerImage = findViewById(R.id.banner);
        goPrimeImage = findViewById(com.galaxys.camera4k.R.id.go_prime);

        // Title Camera
        settingImage = findViewById(com.galaxys.camera4k.R.id.setting);
        cameraImage = findViewById(R.id.camera);

        // Home List
        homeButtonList = findViewById(com.galaxys.camera4k.R.id.rv_home_btn);
        lightEffectLayout = findViewById(com.galaxys.camera4k.R.id.homepage_light_effect);
        filterLayout = findViewById(com.galaxys.camera4k.R.id.homepage_filter);
        eyesEnlargeLayout = findViewById(com.galaxys.camera4k.R.id.homepage_eyes_enlarge);
        slimFaceLayout = findViewById(com.galaxys.camera4k.R.id.homepage_slim_face);

        // Native Ad
        nativeAdLayout = findViewById(com.galaxys.camera4k.R.id.feature_native_ad_layout);
        TextView featureText = (TextView) findViewById(com.galaxys.camera4k.R.id.feature_text);
        featureText.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/colortube.otf"));

        // Init recyclerView
        HomepageAdapter adapter = new HomepageAdapter(this, screenRatio);
        // Three vertical columns. The decoration uses a matching span count of 3 with 25 dp
        // spacing, and false as its last argument.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        homeButtonList.setAdapter(adapter);
        homeButtonList.setLayoutManager(manager);
        int spacing = SizeUtils.dp2px(25.0F);
        homeButtonList.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));

        // Item click
        if (adapter.getListener() == null) {
            adapter.setListener(new HomepageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    onHomeButtonClick(position);
                }
            });
        }
    }

    private void initListeners() {
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example of the shared gate: a tap here 300 ms after an accepted tile tap is
                // dropped. lastClickTime is updated only after the new activity has been started.
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    Intent intent = new Intent(CameraHomePageActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_setting");
                }
            }
        });

        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    // The camera icon opens the preview with no preference flag, unlike the tiles
                    // below.
                    Intent intent = new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_camera");
                }
            }
        });

        lightEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    // Sets sticker mode plus a tab index of 6 before launch. This tile differs
                    // from grid position 4 only by that index and its analytics event.
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("open_camera_sticker", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putInt("sticker_tab_click_index", 6).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_light");
                }
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    // Each tile sets its own open_camera_* flag and then opens the same
                    // CameraPreviewActivity; the flag, not the intent, is what differs between
                    // tiles.
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("open_camera_filter", true).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_filter");
                }
            }
        });

        eyesEnlargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("open_camera_eyes_enlarge", true).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_eye");
                }
            }
        });

        slimFaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("open_camera_slim_face", true).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_facelift");
                }
            }
        });

        lightEffectLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On press the tile shrinks to 96% in both axes and grows back over 300 ms; on
                // release the animation is cancelled.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder
                            .ofFloat("scaleX", 1.0f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f);
                    PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder
                            .ofFloat("scaleY", 1.0f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f);
                    lightEffectAnimator = ObjectAnimator.ofPropertyValuesHolder(lightEffectLayout, scaleXValuesHolder, scaleYValuesHolder);
                    lightEffectAnimator.setDuration(300L);
                    lightEffectAnimator.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(lightEffectAnimator != null) {
                        lightEffectAnimator.cancel();
                    }
                }
                // Returning false leaves the event unconsumed, so the tile's click listener still
                // fires.
                return false;
            }
        });

        filterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder
                            .ofFloat("scaleX", 1.0f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f);
                    PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder
                            .ofFloat("scaleY", 1.0f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f);
                    filterAnimator = ObjectAnimator.ofPropertyValuesHolder(filterLayout, scaleXValuesHolder, scaleYValuesHolder);
                    filterAnimator.setDuration(300L);
                    filterAnimator.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(filterAnimator != null) {
                        filterAnimator.cancel();
                    }
                }
                return false;
            }
        });

        eyesEnlargeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder
                            .ofFloat("scaleX", 1.0f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f);
                    PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder
                            .ofFloat("scaleY", 1.0f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f);
                    eyesEnlargeAnimator = ObjectAnimator.ofPropertyValuesHolder(eyesEnlargeLayout, scaleXValuesHolder, scaleYValuesHolder);
                    eyesEnlargeAnimator.setDuration(300L);
                    eyesEnlargeAnimator.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(eyesEnlargeAnimator != null) {
                        eyesEnlargeAnimator.cancel();
                    }
                }
                return false;
            }
        });

        slimFaceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder
                            .ofFloat("scaleX", 1.0f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f);
                    PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder
                            .ofFloat("scaleY", 1.0f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f);
                    slimFaceAnimator = ObjectAnimator.ofPropertyValuesHolder(slimFaceLayout, scaleXValuesHolder, scaleYValuesHolder);
                    slimFaceAnimator.setDuration(300L);
                    slimFaceAnimator.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(slimFaceAnimator != null) {
                        slimFaceAnimator.cancel();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Maps grid positions 0 to 5 to screens and ignores any other position. Each branch applies
     * the shared 500 ms gate.
     */
    private void onHomeButtonClick(int position) {
        switch (position) {
            case 0:
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    // Positions 0 and 1 both open ImageProductionActivity; only 0 also sets
                    // from_homepage_edit. onResume resets both entry flags to false when this
                    // screen comes back.
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("is_enter_from_homepage",true).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, ImageProductionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_edit");
                }
                break;

            case 1:
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("is_enter_from_homepage",true).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, ImageProductionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_gallery");
                }
                break;

            case 2:
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    // Users without either ad flag go to PrimeActivity; users with one get a toast
                    // instead.
                    if(!PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_remove_ad",false) && !PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_prime_month",false)) {
                        try {
                            Intent primeIntent = new Intent(CameraHomePageActivity.this, PrimeActivity.class);
                            primeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The launch happens only if the package manager resolves the intent,
                            // and any exception during the launch is swallowed.
                            if (getPackageManager().resolveActivity(primeIntent, 0) != null) {
                                startActivity(primeIntent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        ToastUtil.makeText(CameraHomePageActivity.this, getResources().getString(com.galaxys.camera4k.R.string.prime_user_toast), Toast.LENGTH_SHORT).show();
                    }
                    // Updated in both branches, so the toast path is debounced too.
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_prime");
                }
                break;

            case 3:
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    // The store flag is written before FilterShopActivity starts.
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("mix_open_filter_store", true).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, FilterShopActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_store");
                }
                break;

            case 4:
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("open_camera_sticker", true).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_sticker");
                }
                break;

            case 5:
                if(System.currentTimeMillis()-lastClickTime > 500) {
                    // Position 5 sets first_get_indicator_select_index and open_camera_video
                    // before opening the camera.
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("first_get_indicator_select_index", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("open_camera_video", true).apply();
                    Intent intent = new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,0);
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_video");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the entry flags set by grid positions 0 and 1, so they stay true only until this
        // screen resumes again.
        PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("is_enter_from_homepage",false).apply();
        PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("from_homepage_edit", false).apply();
        // A new listener replaces the old one on every resume. It behaves like grid position 2
        // apart from its >= comparison and its analytics event.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis()-lastClickTime >= 500) {
                    if(!PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_remove_ad",false)&& !PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_prime_month",false)) {
                        try {
                            Intent primeIntent = new Intent(CameraHomePageActivity.this, PrimeActivity.class);
                            primeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (getPackageManager().resolveActivity(primeIntent, 0) != null) {
                                startActivity(primeIntent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        ToastUtil.makeText(CameraHomePageActivity.this, getResources().getString(com.galaxys.camera4k.R.string.prime_user_toast), Toast.LENGTH_SHORT).show();
                    }
                    lastClickTime = System.currentTimeMillis();
                    FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "homepage_click_banner_para", "prime");
                }
            }
        });

        try {
            // If showIntervalTimes is not positive, nextInt throws and the catch below skips the
            // ad logic. When the draw is nonzero, the layout keeps whatever visibility it had.
            int left = random.nextInt(showIntervalTimes);
            if (left == 0 && !PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_prime_month", false)) {
                // A ready ad replaces whatever the layout held. Otherwise the layout is hidden and
                // a load is requested for a later resume.
                if (AdManager.getInstance(getApplicationContext()).hasAd("home_page_native")) {
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    nativeAdLayout.removeAllViews();
                    nativeAd = AdManager.getInstance(getApplicationContext()).showAdWithListener(CameraHomePageActivity.this, "home_page_native", null, nativeAdLayout, null);
                } else {
                    AdManager.getInstance(getApplicationContext()).preloadAds(CameraHomePageActivity.this, "home_page_native");
                    nativeAdLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }

        // Pending messages are cleared first, so each resume restarts a single refresh loop
        // instead of stacking another.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Lays out the banner as one white "Removed Ads" title with the first logo and the banner
     * background. It hides the second title, the second logo, both side layouts and the prime
     * button.
     */
    public void showRemoveAdsBanner() {
        textRandom = new Random();
        // nextInt(1) always returns 0, so the branch below always runs.
        bannerIndex = textRandom.nextInt(1);
        if(bannerIndex == 0) {
            LinearLayout.LayoutParams layoutParamsLeft = (LinearLayout.LayoutParams)titleText1.getLayoutParams();
            // The params object is read from titleText1, edited to wrap-content width with no
            // bottom margin, and written back.
            layoutParamsLeft.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParamsLeft.bottomMargin = 0;
            titleText1.setLayoutParams(layoutParamsLeft);
            titleText1.setText("Removed Ads");
            // getDimensionPixelOffset already returns pixels, so COMPLEX_UNIT_PX keeps the size
            // from being scaled a second time.
            titleText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.homepage_banner_title_size));
            titleText1.setTextColor(Color.WHITE);
            titleText1.setVisibility(View.VISIBLE);
            titleText2.setVisibility(View.GONE);

            logoImage1.setVisibility(View.VISIBLE);
            logoImage2.setVisibility(View.GONE);
            bannerLayoutLeft.setVisibility(View.GONE);
            bannerLayoutRight.setVisibility(View.GONE);
            goPrimeImage.setVisibility(View.GONE);
            bannerImage.setImageResource(com.galaxys.camera4k.R.drawable.homepage_banner_bg);
        }
    }

    // Refreshes the banner every 4 seconds
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // sendEmptyMessage leaves arg1 at 0, so case 0 handles those messages. The loop
            // re-posts itself every 4000 ms and keeps running through onPause until onDestroy
            // clears it.
            switch (msg.arg1) {
                case 0:
                    showRemoveAdsBanner();
                    refreshHandler.sendEmptyMessageDelayed(0,4000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending exit hint so it does not linger over the next screen.
        cancelExitToast();

        try {
            // Destroys the shown native ad and requests a fresh load, so the next onResume may
            // find one ready; errors are ignored.
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
                AdManager.getInstance(getApplicationContext()).preloadAds(CameraHomePageActivity.this, "home_page_native");
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
        if (refreshHandler != null) {
            // Stops the banner refresh loop.
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Opens the camera and then sets open_camera_filter; the flag is written after
                    // startActivity returns.
                    if(action.equals("mix_finish_homepage_activity")) {
                        Intent intent2 = new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class);
                        startActivity(intent2);
                        overridePendingTransition(R.anim.activity_in,0);
                        PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("open_camera_filter", true).apply();
                    } else if (action.equals("show_prime_view")) {
                        // Uses the shared tap gate. Users with either ad flag get no toast here,
                        // unlike the banner and grid position 2.
                        if(System.currentTimeMillis()-lastClickTime > 500) {
                            if (!PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_prime_month", false)) {
                                try {
                                    Intent primeIntent = new Intent(CameraHomePageActivity.this, PrimeActivity.class);
                                    primeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (getPackageManager().resolveActivity(primeIntent, 0) != null) {
                                        startActivity(primeIntent);
                                        overridePendingTransition(R.anim.activity_in, 0);
                                    }
                                } catch (Exception e) {

                                }
                            }
                            lastClickTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the default back handling never runs; other keys go to
        // the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // A second back press within 2 seconds exits, otherwise a hint toast is shown
    private void handleBackPress() {
        // Example: a press at t=10,000 ms arms the window, a press at 11,500 (1,500 ≤ 2,000)
        // exits, and a press at 12,500 re-arms it instead.
        if (System.currentTimeMillis() - backPressTime <= 2000) {
            cancelExitToast();
            FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "main_click_exit");
            finish();
            // finishAffinity also finishes the activities below this one in the task that share
            // its affinity. The indicator index is saved after finishing has been requested.
            finishAffinity();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("indicator_select_index_when_finish", IndicatorSelection.getSelectIndex()).apply();
        } else {
            backPressTime = System.currentTimeMillis();
            // The toast text is empty because the custom view inflated from toast_exit_view
            // replaces its content.
            exitToast = ToastUtil.makeText(this, "", Toast.LENGTH_SHORT);
            View toastView = View.inflate(this, com.galaxys.camera4k.R.layout.toast_exit_view, null);
            exitToast.setView(toastView);
            exitToast.setDuration(Toast.LENGTH_SHORT);
            // Without window focus no hint is shown, and the screen finishes on the first press.
            if(hasWindowFocus()) {
                try {
                    exitToast.show();
                } catch (Exception e) {

                }
            } else {
                finish();
                finishAffinity();
            }
            // Logged both when the hint is shown and on the no-focus exit.
            FirebaseAnalytic.onEvent(CameraHomePageActivity.this, "toast_exit");
        }
    }

    /**
     * Does nothing if no exit hint has been built yet.
     */
    private void cancelExitToast() {
        if (exitToast != null) {
            exitToast.cancel();
        }
    }

}
