/*
 * Hooks into every activity lifecycle event of the application to decide when to load and show
 * full-screen ads, driven by JSON placement configs read from AppConfig. On each activity start it
 * preloads a shared interstitial and may show an app-open ad. The app-open ad goes through the
 * Google Mobile Ads AppOpenAd when an "admob" id is configured, otherwise through an Interstitial
 * placement named "ad_open". The same start then prepares a rewarded ad and may show the
 * interstitial for a per-activity "auto_" placement. Static fields share the current activity, the
 * loaded interstitial, the isShowing flag and the last ad timestamp used as an 8-second throttle.
 * onActivitySaveInstanceState arms canShow, while onActivityDestroyed clears it and releases
 * placement ads.
 */
package com.facebook.adx;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.Interstitial;
import com.facebook.adx.ads.OnBackDialog;
import com.facebook.adx.ads.RewardAds;
import com.facebook.adx.ads.wrapper.banner.BannerInterstitialActivity;
import com.facebook.adx.ads.wrapper.native_ad.NativeInterstitialActivity;
import com.facebook.adx.ads.wrapper.web.WebInterstitialActivity;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.DialogListener;
import com.facebook.adx.commons.DialogLoading;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAppLifecycle implements Application.ActivityLifecycleCallbacks{

    /**
     * Preference key passed to RewardAds.isTimeout and read through appConfig.getLong in
     * initRewards.
     */
    public static String REWARD_KEY = "rewarded";
    /**
     * Static, so each new instance overwrites it; showDelay, fetchAd and the AdsUtils checks all
     * use it.
     */
    public static Context context;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Interstitials keyed by placement id; fetchAd stores "ad_open" here and onActivityDestroyed
     * removes the ids listed in a placement's "ad_show".
     */
    private Map<String, Interstitial> fullscreenList = new HashMap<>();

    /**
     * Single shared interstitial loaded on activity start and shown by "auto_" placements; it is
     * set to null after it closes or errors, so a later start builds a new one.
     */
    public static Interstitial fullscreen;
    private AppConfig appConfig;

    /**
     * Simple name of the activity created while an ad was showing; when that activity is destroyed
     * the showing state is reset.
     */
    private String adActivity;
    private String currentActivity;
    /**
     * Records simple names of activities that passed canShowAd; entries are added but do not
     * change the result.
     */
    private Map<String, Boolean> acitvityIsShowAd = new HashMap<>();

    private String AD_ACTION = "ad_action";

    public BaseAppLifecycle(Context c) {
        context = c;
        appConfig = AppConfig.getInstance(c);
    }

    private boolean canShow = false;

    /**
     * The result depends only on checkTimeShow, which also moves lastTimeAds to now when it
     * passes, so calling this consumes the 8-second window.
     */
    private Boolean canShowAd(Activity activity) {
        boolean t = checkTimeShow();
        if (!t) return false;

        if (acitvityIsShowAd.get(activity.getClass().getSimpleName()) == null) {
            acitvityIsShowAd.put(activity.getClass().getSimpleName(), true);
            return true;
        }
        return true;
    }




    /**
     * Returns false while another ad is showing, for splash, policy, privacy, billing and ad
     * screens matched by lowercase substring, and for the ad wrapper activities; after that the
     * "ad_ad_open" config decides.
     */
    private boolean checkActivity(Activity activity) {
        String name = activity.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);
        if (isShowing) return false;
        if (name.contains("splash")) return false;
        if (name.contains("policy")) return false;
        if (name.contains("privacy")) return false;
        if (name.contains("billing")) return false;
        // Substring matching is broad: DownloadsActivity lowercases to "downloadsactivity", which
        // contains "ads" and is excluded.
        if (name.contains("ads")) return false;
        if (name.contains("adactivity")) return false;
        if (name.contains("audiencenetworkactivity")) return false;
        if (name.contains("adunit")) return false;
        if (activity instanceof BannerInterstitialActivity) return false;
        if (activity instanceof NativeInterstitialActivity) return false;
        if (activity instanceof WebInterstitialActivity) return false;
        if (activity instanceof AppLovinFullscreenActivity) return false;

        String config = appConfig.getString("ad_ad_open", "");
        // With no "ad_ad_open" config no app-open ad is attempted at all.
        if (config.isEmpty()) return false;
        try {
            JSONObject cfg = new JSONObject(config);
            if (cfg.has("status")) {
                int status = cfg.getInt("status");
                // Status 0 disables the placement; a missing status counts as enabled.
                if (status == 0) {
                    LogUtils.log("MON","PLACEMENT " + "ad_ad_open" + " DISABLE FROM SERVER");
                    return false;
                }
            }
            if (cfg.has("config")) {
                // "config" holds a JSON object encoded as a string, so it is parsed a second time.
                JSONObject cf = new JSONObject(cfg.getString("config"));
                if (cf.has("exclude")) {
                    String exclude = cf.getString("exclude");
                    // The exclude string is searched for the simple name, so with exclude
                    // "HomeActivity,SettingsActivity" an activity named Home is excluded too.
                    if (exclude.contains(activity.getClass().getSimpleName())) {
                        return false;
                    }
                }
                // Unlike the AdsUtils checks, a true result from AdUtils.checkTarget blocks the
                // ad; it receives the outer cfg rather than cf.
                if (AdUtils.checkTarget(activity, cfg, "ad_ad_open")) return false;


                // Skip and time-limit counters are kept by AdsUtils under the "ad_ad_open" key; a
                // false result from either blocks the ad.
                if (cf.has("skip"))
                    if (!AdsUtils.checkSkip(context, "ad_ad_open", cf.getInt("skip"))) return false;
                if (cf.has("time_limit"))
                    if (!AdsUtils.checkLimitTime(context, "ad_ad_open", cf.getInt("time_limit")))
                        return false;
            }


        } catch (Exception e) {
            // A parse error is only printed, and the method then falls through to true, so a
            // malformed config still lets the ad through.
            e.printStackTrace();

        }
        return true;
    }

    /**
     * Latest started or resumed activity; showOpenAdIfAvailable shows on it and initRewards reads
     * its class name; any destroy clears it.
     */
    public static Activity activity;
    public static MaxRewardedAd rewardedAd;
    public static OnBackDialog onBackDialog;
    /**
     * True while an ad is on screen; checkActivity and showOpenAdIfAvailable refuse to start
     * another ad while it is set.
     */
    public static boolean isShowing = false;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        currentActivity = activity.getClass().getSimpleName();

        // An activity created while an ad shows is taken to be the ad's own screen, which lets
        // onActivityDestroyed clear isShowing later.
        if (isShowing) {
            adActivity = currentActivity;

        }
    }

    @Override
    public void onActivityStarted(Activity a) {
        // Runs before the placement logic below so that the shared interstitial already exists or
        // is loading when a "show" action checks it.
        loadInterstitialAd(a);
        if (currentActivity == null) {
            currentActivity = a.getClass().getSimpleName();
        }

        // Placement key from the lowercase simple name; MainActivity gives "auto_mainactivity" and
        // config key "ad_auto_mainactivity".
        String p = "auto_" + a.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);
        activity = a;

        if (checkActivity(a)) {

            loadNetwork();
            // loadNetwork sets AD_UNIT_ID only when an "admob" network is listed; then AppOpenAd
            // is used, otherwise the "ad_open" Interstitial path.
            if (AD_UNIT_ID != null) {
                showOpenAdIfAvailable();
            } else {
                showAdIfAvailable(a);

            }

        }
        // Runs on every start whether or not the app-open checks passed, and before the remove-ads
        // check below.
        initRewards();

        // Only the auto interstitial placement stops here; the app-open and reward steps above
        // have already run.
        if (appConfig.isRemoveAds()) return;

        String config = appConfig.getString("ad_" + p, "");
        if (config.isEmpty()) return;
        try {
            JSONObject cfg = new JSONObject(config);
            if (cfg.has("status")) {
                int status = cfg.getInt("status");//1: ON ; 0 : OFF
                if (status == 0) {
                    LogUtils.log("MON","PLACEMENT " + cfg + " DISABLE FROM SERVER");
                    return;
                }
            }


            // This AdsUtils.checkTarget returns true to allow the ad, the opposite sense of
            // AdUtils.checkTarget in checkActivity.
            if (!AdsUtils.checkTarget(context, cfg)) return;

            if (cfg.has("config")) {
                JSONObject cf = new JSONObject(cfg.getString("config"));
                if (cf.has("skip"))
                    if (!AdsUtils.checkSkip(context, p, cf.getInt("skip"))) return;

                if (cf.has("time_limit"))
                    if (!AdsUtils.checkLimitTime(context, p, cf.getInt("time_limit"))) return;

                // Only the "show" action displays here; the "load" action is handled in
                // onActivityDestroyed.
                if (cf.has(AD_ACTION))
                    if (cf.getString(AD_ACTION).equals("show")) {
                        if (fullscreen == null || !fullscreen.isAdLoaded()) {
                            LogUtils.log("###MON: AD NOT READY!!!");
                        } else {

                            if (cf.has("show_after")) {
                                // show_after is in seconds: 3 becomes a 3000 ms countdown dialog,
                                // and cf is passed so its "background" can color the dialog.
                                showDelay(cf.getInt("show_after") * 1000, cf);
                            } else {
                                fullscreen.showAd();
                                LogUtils.log("###SHOW AD FOR PLACEMENT: " + p);

                            }

                        }
                    }

            }


        } catch (Exception e) {
        }
    }

    /**
     * Keeps one interstitial: a loaded one is reused, otherwise a new one replaces the field even
     * if an earlier one is still loading.
     */
    private void loadInterstitialAd(Activity activity) {
        if (fullscreen!=null && fullscreen.isAdLoaded()) {
            LogUtils.log("###MON: AD IS READY!!!!");
            return;
        }
        fullscreen = new Interstitial(activity, "fullscreen");

        fullscreen.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd(activity);
                fullscreen=null;
                LogUtils.log("###MON: Re-load ADS");

            }

            @Override
            public void onAdError(String s) {
                // Clearing the field on error means the next activity start creates a fresh
                // interstitial.
                fullscreen=null;
            }
        });
        fullscreen.loadAd();
    }


    /**
     * Static and never reset here, so once an admob id is found the AppOpenAd path is used from
     * then on in this process.
     */
    private static String AD_UNIT_ID = null;

    private void loadNetwork() {
        String config = appConfig.getString("ad_ad_open", "");

        if (config.isEmpty()) return;

        try {
            // The first entry whose network is "admob" wins and the loop stops; other networks are
            // ignored.
            JSONArray networkList = AdUtils.getNetworkList(context, "ad_ad_open", config);
            if (networkList == null) return;

            int ln = networkList.length();
            for (int i = 0; i < ln; i++) {
                JSONObject jsonNetwork = networkList.getJSONObject(i);
                String network = jsonNetwork.getString("network");
                String id = jsonNetwork.getString("id");
                if (network.equals("admob")) {
                    AD_UNIT_ID = id;

                    return;
                }
            }

        } catch (Exception e) {

        }


    }


    /**
     * Epoch milliseconds of the last allowed ad; 0 means none yet, so the first check always
     * passes.
     */
    public static long lastTimeAds = 0L;


    // Allows an ad only if more than 8 seconds passed since the last one
    public static boolean checkTimeShow() {
        if (lastTimeAds == 0L) {
            lastTimeAds = System.currentTimeMillis();
            return true;
        }
        long l = System.currentTimeMillis() - lastTimeAds;
        // Integer seconds: 8999 ms elapsed gives 8, which is not greater than 8, so the ad waits;
        // 9000 ms gives 9 and passes.
        if (l / 1000L > 8) {
            lastTimeAds = System.currentTimeMillis();
            return true;
        }


        LogUtils.log("####Slowdown baby! " + (System.currentTimeMillis() - lastTimeAds) / 1000L);
        return false;
    }




    @Override
    public void onActivityResumed(Activity activity) {
        // An instance method writing the static field, so every instance sees the resumed
        // activity.
        this.activity = activity;

    }

    private void showAdIfAvailable(Activity activity) {
        // Returns quietly when the Google Mobile Ads app-open class is not present at runtime.
        if (!ToolUtils.classExists("com.google.android.gms.ads.appopen.AppOpenAd")) return;

        // A missing or unloaded "ad_open" ad triggers a new fetch and nothing shows on this start;
        // a later qualifying start can show it.
        if (fullscreenList.get("ad_open") == null || !fullscreenList.get("ad_open").isAdLoaded()) {

            fetchAd();
        } else {
            // canShow is set only by onActivitySaveInstanceState for the current activity, so the
            // ad shows on return to the app rather than on its first launch.
            if (canShow)
                if (canShowAd(activity))
                {
                    fullscreenList.get("ad_open").show();

                    // Cleared again by onAdClosed in fetchAd or when the ad's own activity is
                    // destroyed.
                    isShowing = true;

                }

        }
    }

    private void fetchAd() {
        String config = appConfig.getString("ad_ad_open", "");
        if (config.isEmpty()) {
            LogUtils.log("###MON: NO AD OPEN CONFIG");
            return;
        }
        // Each call builds a new Interstitial and replaces the "ad_open" map entry, even if an
        // earlier one is still loading.
        Interstitial i = new Interstitial(context, "ad_open");

        i.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                isShowing = false;
            }

            @Override
            public void onAdError(String s) {
                System.out.println("###Erorr:" + s);
            }
        });

        i.loadAd();

        fullscreenList.put("ad_open", i);
    }


    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // canShow becomes true only when the saved state belongs to the activity tracked as
        // current.
        if (currentActivity != null) {
            if (currentActivity.equals(activity.getClass().getSimpleName())) {
                canShow = true;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        // Resets tracking for any destroyed activity, not only the current one, so canShow must be
        // re-armed by a later state save.
        currentActivity = null;
        activity = null;
        canShow = false;

        String p = "auto_" + a.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);
        String config = appConfig.getString("ad_" + p, "");
        if (!config.isEmpty())
            try {
                JSONObject cfg = new JSONObject(config);

                if (cfg.has("config")) {
                    JSONObject cf = new JSONObject(cfg.getString("config"));
                    if (cf.has(AD_ACTION)) {
                        // For "load" placements the ids in "ad_show" are dropped from
                        // fullscreenList; a value like "a,b" removes both "a" and "b".
                        if (cf.getString(AD_ACTION).equals("load")) {
                            String adId = cf.getString("ad_show");

                            if (adId.contains(",")) {

                                for (String id : adId.split(",")) {
                                    fullscreenList.remove(id);
                                    LogUtils.log("####Destroy AD: " + id);
                                }
                            } else {
                                fullscreenList.remove(adId);
                                LogUtils.log("####Destroy AD: " + adId);
                            }

                        }
                    }
                }


            } catch (Exception e) {
            }
        // When the ad's own activity is destroyed the ad counts as closed and the 8-second
        // throttle restarts from now.
        if (adActivity != null) {
            if (adActivity.equals(a.getClass().getSimpleName())) {
                isShowing = false;
                adActivity = null;
                lastTimeAds = System.currentTimeMillis();

            }
        }

    }


    /**
     * Shows a countdown dialog for extraMiliSeconds and then shows the shared interstitial; the
     * remaining time is shown as whole seconds through integer division.
     */
    public void showDelay(int extraMiliSeconds, JSONObject obj) {
        int delay = extraMiliSeconds; // in milliseconds
        // Default dialog background is a mostly opaque black in ARGB form; only JSONException is
        // caught when reading the override.
        int backgroundColor = Color.parseColor("#D8000000");

        if (obj != null) {
            try {
                if (obj.has("background"))
                    backgroundColor = Color.parseColor(obj.getString("background"));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        DialogLoading dialogLoading = new DialogLoading(context);
        dialogLoading.setBackground(backgroundColor);
        dialogLoading.setListener(new DialogListener() {
            @Override
            public void process(TextView tv, Dialog dialog) {
                new CountDownTimer(delay, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv.setText("AD WILL SHOW IN "+millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        // Checked because the field is set to null when the interstitial closes or
                        // fails, which can happen during the countdown.
                        if (fullscreen != null) fullscreen.show();
                    }
                }.start();
            }
        });
        dialogLoading.show();

    }




    /**
     * The loaded app-open ad and its load time; isAdAvailable treats an ad loaded 4 or more hours
     * ago as unavailable.
     */
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0;

    private void fetchAdOpen() {
        if (isAdAvailable()) {
            return;
        }
        if (!ToolUtils.classExists("com.google.android.gms.ads.appopen.AppOpenAd")) return;
        // A new callback on each fetch; onAdLoaded stores the ad and stamps loadTime, and a load
        // failure leaves appOpenAd unchanged.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };

        if (AD_UNIT_ID != null) {
            // When ToolUtils.checkInstallSource returns false, app-open loading stops here.
            if (!ToolUtils.checkInstallSource(context)) {
                LogUtils.log("###MON: Disable App Open");
                return;

            }
        }


        if (AD_UNIT_ID ==null)
            return;

        try {
            AdRequest request = getAdRequest();
            AppOpenAd.load(
                    context,
                    AD_UNIT_ID,
                    request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);
        } catch (Exception e) {

        }
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * With numHours 4 the limit is 14,400,000 ms: an ad loaded 3 h 59 m ago passes, one loaded
     * exactly 4 h ago does not.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {

        // Remove-ads makes even a loaded ad count as unavailable, so it is never shown.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4) && !appConfig.isRemoveAds();
    }

    public void showOpenAdIfAvailable() {

        // An unavailable ad starts a load and nothing shows now; a later start can show it once
        // loaded.
        if (!isAdAvailable()) {
            fetchAdOpen();
            return;
        }
        if (isShowing) return;
        // Checked last because checkTimeShow records the current time when it passes.
        if (!checkTimeShow()) return;

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // Clearing the shown ad makes isAdAvailable false, so the fetchAdOpen call
                        // below loads a replacement.
                        appOpenAd = null;
                        isShowing = false;

                        fetchAdOpen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        isShowing = true;
                    }
                };


        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Shown on the static activity that onActivityStarted set just before.
        appOpenAd.show(activity);




    }



    /**
     * Prepares a rewarded ad for the current activity's "auto_reward_" placement, applying the
     * same status, target, skip and time-limit rules as other placements, but only after
     * RewardAds.isTimeout reports the timeout has passed.
     */
    private void initRewards() {

        // Reads the static activity, so it relies on onActivityStarted having set it first.
        String p = "auto_reward_" + activity.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);

        String config = appConfig.getString("ad_" + p, "");
        if (config.isEmpty()) return;
        appConfig.getLong(REWARD_KEY, 0L);
        // reward_timeout defaults to "24"; a non-numeric value falls back to the same default.
        int rewardTimeOut;
        try {
            rewardTimeOut = Integer.parseInt(appConfig.getString("reward_timeout", "24"));
        } catch (NumberFormatException e) {
            rewardTimeOut = 24;
        }
        // No rewarded ad is prepared until RewardAds reports that the timeout under REWARD_KEY has
        // passed.
        if (!RewardAds.isTimeout(activity, REWARD_KEY, rewardTimeOut)) {

            return;
        }


        try {
            JSONObject cfg = new JSONObject(config);
            if (cfg.has("status")) {
                int status = cfg.getInt("status");//1: ON ; 0 : OFF
                if (status == 0) {
                    LogUtils.log("MON","PLACEMENT " + p + " DISABLE FROM SERVER");
                    return;
                }
            }

            JSONObject cf = null;
            if (cfg.has("config")) {
                cf = new JSONObject(cfg.getString("config"));
            }

            // Target is checked after "config" is parsed, so a malformed inner config fails in the
            // catch before targeting applies.
            if (!AdsUtils.checkTarget(context, cfg)) return;
            if (cf != null) {
                if (cf.has("skip"))
                    if (!AdsUtils.checkSkip(context, p, cf.getInt("skip"))) return;

                if (cf.has("time_limit"))
                    if (!AdsUtils.checkLimitTime(context, p, cf.getInt("time_limit"))) return;
            }

            JSONArray networkList = AdUtils.getNetworkList(activity, p, config);
            if (networkList == null) return;

            int len = networkList.length();

            for (int i = 0; i < len; i++) {
                JSONObject jsonNetwork = networkList.getJSONObject(i);
                String network = jsonNetwork.getString("network");
                String id = jsonNetwork.getString("id");
                // Only AppLovin entries are used; the first one creates a RewardAds and the loop
                // stops.
                if (AdNetwork.getAdNetwork(network) == AdNetwork.APPLOVIN) {

                    RewardAds rewardAds = new RewardAds(activity, id);
                    break;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }


    }
}
