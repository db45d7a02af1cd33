/*
 * Shows a splash screen with the app's icon, title and description in a bottom bar, and on some
 * launches loads a native ad into the space above it. onCreate reads the launch count and manifest
 * meta-data to decide between showing an ad and going straight on to the next activity. With an
 * ad, a DelayHandler drives two one-second tickers on the activity: a wait for the ad to load,
 * then a countdown that turns the corner button into "Skip". Leaving the splash always passes
 * through a runtime-permission check, with dialogs for denial and a trip to app settings, before
 * the configured activity is started.
 */
package com.appsflyer.adx.custom.ads;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.adx.ads.MonsterAdListener;
import com.facebook.adx.ads.SplashAdView;
import com.appsflyer.adx.ads.MonsterNativeAdView;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.ResourceUtils;
import com.facebook.adx.commons.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry activity: it never finishes itself except by starting the next activity or through the
 * Cancel button of the settings dialog.
 */
public class SplashAdsActivity extends Activity {
    private final String TAG = getClass().getSimpleName();

    private SplashLayout layout;

    private ImageView iconApp;
    private TextView titleApp, descriptionApp;
    private Button countdown;

    private MonsterNativeAdView monsterNativeAdView;

    /**
     * Countdown seconds; the button starts at "5" to match, and updateCountdownTime counts this
     * down to zero.
     */
    private int time = 5;
    /**
     * Seconds to wait for an ad before starting the countdown anyway.
     */
    private int timeWaitLoadAds = 10;

    /**
     * Ads are shown when the stored launch count is a multiple of this; manifest meta-data can
     * override it, and 0 there falls back to 3.
     */
    private int showAdsPerNumberLaunch = 3;
    private final String KEY_NUMBER_LAUNCH_APP = "number_launch_splash";
    private String activityNext;
    private String title;
    private String description;
    private String[] permissions;
    /**
     * Set when the user is sent to app settings, so onResume can continue once they return.
     */
    private boolean waitingAllowPermissionFromSetting = false;
    /**
     * Created only on the ad path in onCreate; every method that uses it runs only after showAds.
     */
    private DelayHandler handler;


    private final int CODE_REQUEST_PERMISSION = 1;

    @TargetApi(23)
    private boolean allPermissionGranted(String[] permissions) {
        // Before API 23 permissions are granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        boolean allGranted = true;
        for (String permission : permissions) {
            // Short-circuits after the first denied permission, so the result is true only if
            // every entry is granted; an empty array gives true.
            allGranted = allGranted && checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    private boolean canShowAds() {
        // The count is read in onCreate before it is incremented, so it counts earlier launches.
        // With N = 3, counts 3 and 6 show ads, while 4 and 5 do not.
        return AppConfig.getInstance(this).getInteger(KEY_NUMBER_LAUNCH_APP) % showAdsPerNumberLaunch == 0;
    }

    private void goNextActivity() {
        if (activityNext != null) {
            try {
                // The meta-data value must be a fully qualified class name; if it cannot be
                // loaded, the exception is only printed and the splash stays on screen.
                Intent intent = new Intent(this, Class.forName(activityNext));
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the manifest has no ".splash.activity" entry for this package.
            Toast.makeText(this, "set activity in manifest", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single exit path used by skip, ad error and the no-ad branch; missing permissions trigger a
     * request whose result arrives in onRequestPermissionsResult.
     */
    private void goNextActivityWithCheckPermissions() {
        if (allPermissionGranted(permissions))
            goNextActivity();
        else
            requestPermissions();
    }

    private void initViews() {
        iconApp = layout.icon;
        titleApp = layout.title;
        descriptionApp = layout.description;
        monsterNativeAdView = layout.nativeAdView;
        countdown = layout.countdown;
        // The countdown button acts like Back, so it does nothing until its text has become
        // "Skip".
        countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private boolean isOnline() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A connecting network also counts as online, so the ad load may still fail and lead to
        // onAdError.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Checks membership in a fixed list of permissions that are dropped before any runtime request
     * or grant check.
     */
    private boolean isSystemPermission(String p) {
        String[] systemPermissions = {
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.CHANGE_CONFIGURATION,
                Manifest.permission.MEDIA_CONTENT_CONTROL,
                Manifest.permission.READ_LOGS,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.INSTALL_PACKAGES,
        };

        for (String ps : systemPermissions)
            if (ps.equals(p))
                return true;

        return false;
    }

    /**
     * Shown when a permission is denied and no rationale is wanted; Cancel closes the splash
     * without opening the app.
     */
    private void onNeverAskAgain() {
        new AlertDialog.Builder(this)
                .setMessage("All permission need grant to run application")
                .setPositiveButton("Open Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Sets the flag for onResume, so returning from settings resumes the
                            // flow.
                            openPermissionSetting();
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * This dialog offers no negative button, so the only choice is to be asked again.
     */
    private void onShouldShowRationale() {
        new AlertDialog.Builder(this)
                .setMessage("All permission need grant to run application")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            requestPermissions();
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    private void openPermissionSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        waitingAllowPermissionFromSetting = true;
    }

    private void readConfigFromManifest() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // metaData is null when the manifest has no meta-data at all; the defaults then stay.
            if (bundle == null) return;
            // Each key is prefixed with the package name, for example "<package>.splash.title".
            activityNext = bundle.getString(getPackageName() + ".splash.activity");
            title = bundle.getString(getPackageName() + ".splash.title");
            description = bundle.getString(getPackageName() + ".splash.description");
            // getInt yields 0 when the key is absent, which the next line maps back to the
            // default.
            showAdsPerNumberLaunch = bundle.getInt(getPackageName() + ".splash.show_ads_per");
            if (showAdsPerNumberLaunch == 0) showAdsPerNumberLaunch = 3;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Builds a new array without the entries isSystemPermission matches; order is kept.
     */
    private String[] removeSystemPermission(String[] permissions) {
        List<String> safePermissions = new ArrayList<>();
        for (String p : permissions) if (!isSystemPermission(p)) safePermissions.add(p);
        return safePermissions.toArray(new String[safePermissions.size()]);
    }

    @TargetApi(23)
    private void requestPermissions() {
        // Below API 23 nothing is requested, so no result callback arrives either.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        // Uses the permissions field from onCreate, not a parameter.
        requestPermissions(permissions, CODE_REQUEST_PERMISSION);
    }

    private String[] retrievePermissions() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            return removeSystemPermission(pi.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // Reading this app's own package info is not expected to fail, so failure aborts
            // onCreate.
            throw new RuntimeException("This should have never happened.", e);
        }
    }

    @TargetApi(23)
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        // True as soon as any denied permission wants a rationale; only when none does is the
        // request treated as never-ask-again.
        boolean rational = false;
        for (String p : permissions) {
            rational = rational || shouldShowRequestPermissionRationale(p);
        }
        return rational;
    }

    private void showAds() {
        // The SplashAdView must be set before loadAd so the ad renders into it.
        monsterNativeAdView.setCustomAdview(new SplashAdView(this));
        monsterNativeAdView.setAdListener(new MonsterAdListener() {
            @Override
            public void onAdLoaded() {
                // stop waiting for the ad and start the countdown
                handler.removeMessages(DelayHandler.ACTION_WAIT_ADS);
                startCountdown();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdError() {
                // go on to the main app
                goNextActivityWithCheckPermissions();
            }
        });
        monsterNativeAdView.loadAd();
        // The first wait tick runs at once, not after a second; see updateWaitTimeLoadAds for the
        // timing.
        handler.sendEmptyMessage(DelayHandler.ACTION_WAIT_ADS);
    }

    private void showAppInfo() {
        // Title and description come from readConfigFromManifest, so it must run first; a missing
        // key leaves the view empty.
        titleApp.setText(title);
        descriptionApp.setText(description);
        try {
            Drawable drawable = getPackageManager().getApplicationIcon(getPackageName());
            iconApp.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        Log.wtf("SplashAd", "startCountDown");
        handler.sendEmptyMessageDelayed(DelayHandler.ACTION_COUNTDOWN, 1000L);
    }

    @Override
    public void onBackPressed() {
        // Back and the countdown button are ignored until the countdown has finished, so the ad
        // cannot be skipped early.
        if (countdown.getText().toString().equals("Skip"))
            goNextActivityWithCheckPermissions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout creates all views, so initViews can only run after this.
        layout = new SplashLayout(this);
        setContentView(layout);

        // setup variable
        permissions = retrievePermissions();
        initViews();
        readConfigFromManifest();

        // No handler is created on this branch, and updateCountdownTime and updateWaitTimeLoadAds
        // are never reached.
        if (canShowAds() && isOnline()) {
            handler = new DelayHandler(this);
            showAppInfo();
            showAds();
        } else {
            showAppInfo();
            goNextActivityWithCheckPermissions();
        }

        AppConfig appConfig = AppConfig.getInstance(this);
        int numberLaunch = appConfig.getInteger(KEY_NUMBER_LAUNCH_APP);
        // Counting after the decision means this launch's count affects only the next launch.
        appConfig.putInteger(KEY_NUMBER_LAUNCH_APP, numberLaunch + 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_REQUEST_PERMISSION) {
            // Checks the permissions from the result callback rather than the field, using their
            // current grant state.
            if (allPermissionGranted(permissions))
                goNextActivity();
            else {
                if (shouldShowRequestPermissionRationale(permissions))
                    onShouldShowRationale();
                else
                    onNeverAskAgain();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Goes straight to the next activity when back from settings, without checking the grants
        // again.
        if (waitingAllowPermissionFromSetting)
            goNextActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.wtf(TAG, "onStart: ");
    }

    /**
     * Called once a second by DelayHandler. From 5, the text shows 4, 3, 2, 1, and after the fifth
     * tick "0" is replaced at once by "Skip" in smaller text.
     */
    public void updateCountdownTime() {
        time--;
        countdown.setText(String.valueOf(time));

        if (time > 0) {
            // Keeps the ticker going by scheduling the next tick until time reaches zero.
            handler.sendEmptyMessageDelayed(DelayHandler.ACTION_COUNTDOWN, 1000L);
        } else {
            countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            countdown.setText("Skip");
        }
    }

    /**
     * The first tick runs at once and each later tick a second after the previous one. Counting
     * from 10, the countdown starts on the tick that reaches 0, about nine seconds after loadAd.
     */
    public void updateWaitTimeLoadAds() {
        Log.wtf("SplashAd", String.valueOf(timeWaitLoadAds));

        timeWaitLoadAds--;
        if (timeWaitLoadAds > 0) {
            handler.sendEmptyMessageDelayed(DelayHandler.ACTION_WAIT_ADS, 1000L);
        } else {
            startCountdown();
        }
    }

    /**
     * Builds the whole splash UI in code: an 80dp bottom bar with icon, text and countdown, and
     * the ad view filling the rest.
     */
    static class SplashLayout extends RelativeLayout {

        public SplashLayout(Context context) {
            super(context);
            init();
        }

        public ImageView icon;
        public TextView title, description;
        public Button countdown;
        private MonsterNativeAdView nativeAdView;

        /**
         * Semi-transparent grey circle that darkens while pressed and fades out over 400 ms.
         */
        private StateListDrawable createBgCountdown() {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.setExitFadeDuration(400);
            stateListDrawable.setAlpha(45);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createCircle(Color.parseColor("#b5b6b7")));
            // The catch-all empty state is added last, because a StateListDrawable uses the first
            // state that matches.
            stateListDrawable.addState(new int[]{}, createCircle(Color.parseColor("#c5c8cc")));

            return stateListDrawable;
        }

        private Drawable createCircle(int color) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(color);
            return gradientDrawable;
        }

        private View getBottomView() {
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setBackgroundColor(Color.parseColor("#f6f6f6"));
            int p = ResourceUtils.dpToPx(getContext(), 16);
            layout.setPadding(p, p, p, p);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(getContext(), 80));
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            layout.setLayoutParams(layoutParams);
            // The bar needs an id so init can place the ad view ABOVE it.
            layout.setId(ViewUtils.createIdView());

            icon = new ImageView(getContext());
            icon.setLayoutParams(new LayoutParams(ResourceUtils.dpToPx(getContext(), 48), ResourceUtils.dpToPx(getContext(), 48)));
            // The ids on the icon and countdown must exist before the centre layout's RIGHT_OF and
            // LEFT_OF rules refer to them.
            icon.setId(ViewUtils.createIdView());
            layout.addView(icon);

            countdown = new Button(getContext());
            LayoutParams lp = new LayoutParams(ResourceUtils.dpToPx(getContext(), 32), ResourceUtils.dpToPx(getContext(), 32));
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(CENTER_VERTICAL);
            countdown.setLayoutParams(lp);
            countdown.setBackground(createBgCountdown());
            countdown.setId(ViewUtils.createIdView());
            countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Matches the starting value of the activity's time field.
            countdown.setText("5");
            layout.addView(countdown);

            LinearLayout centerLayout = new LinearLayout(getContext());
            LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The centre column sits between the icon and the button with 16dp margins; one-line
            // ellipsized text keeps long titles from pushing them.
            lp2.addRule(LEFT_OF, countdown.getId());
            lp2.addRule(RIGHT_OF, icon.getId());
            lp2.addRule(CENTER_VERTICAL);
            lp2.leftMargin = ResourceUtils.dpToPx(getContext(), 16);
            lp2.rightMargin = ResourceUtils.dpToPx(getContext(), 16);
            centerLayout.setLayoutParams(lp2);
            centerLayout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(centerLayout);

            title = new TextView(getContext());
            LinearLayout.LayoutParams titleLl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(titleLl);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setTypeface(null, Typeface.BOLD);
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextColor(Color.BLACK);
            centerLayout.addView(title);

            description = new TextView(getContext());
            LinearLayout.LayoutParams desryptionLl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            description.setLayoutParams(desryptionLl);
            description.setMaxLines(1);
            description.setEllipsize(TextUtils.TruncateAt.END);
            description.setTextColor(Color.BLACK);
            description.setAlpha(.7f);
            centerLayout.addView(description);

            return layout;
        }

        private void init() {
            // The bottom view is built first because the ad view's ABOVE rule needs its id.
            View bottomView = getBottomView();
            addView(bottomView);

            nativeAdView = new MonsterNativeAdView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ABOVE, bottomView.getId());
            nativeAdView.setLayoutParams(layoutParams);
            addView(nativeAdView);
        }
    }

    /**
     * Runs the wait and countdown ticks on the thread that created it, so ticks reach the
     * activity's views in onCreate's thread.
     */
    static class DelayHandler extends Handler {
        final static int ACTION_COUNTDOWN = 1;
        final static int ACTION_WAIT_ADS = 2;

        /**
         * A weak reference keeps pending messages from holding the activity. Once it is collected,
         * ticks are ignored and the chain of messages ends.
         */
        private WeakReference<SplashAdsActivity> ref;

        public DelayHandler(SplashAdsActivity context) {
            ref = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNTDOWN:
                    if (ref.get() != null) ref.get().updateCountdownTime();
                    break;
                case ACTION_WAIT_ADS:
                    if (ref.get() != null) ref.get().updateWaitTimeLoadAds();
                    break;
            }
        }
    }
}
