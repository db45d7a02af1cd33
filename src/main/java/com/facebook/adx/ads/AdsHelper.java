/*
 * Shows a preloaded interstitial when a named action occurs and that action's minimum interval has
 * passed since it last showed one. The constructor reads a JSON array from AppConfig and keeps
 * only entries of type "action". Each kept entry has its own interval and a last-shown time
 * persisted in AppConfig. loadAds must run before showAdsIfMatchAction, which uses interstitialAd
 * directly; each show starts loading the next ad.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsHelper {
    private final String TAG = getClass().getSimpleName();
    private static AdsHelper adsHelper;
    private Context context;
    private Interstitial interstitialAd;
    private Map<String, ActionAdsConfig> actionsShowAds = new HashMap<>();

    private AdsHelper(Context context) {
        // Keeps only the application context, so the shared instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        try {
            String str = AppConfig.getInstance(context).getConfigActivityAd();
            LogUtils.log(str);
            // Each element needs "name" and "min_time". The first element that throws ends the
            // loop, keeping the entries read before it. Entries with no type or another type are
            // ignored, and a repeated name keeps the later entry.
            JSONArray jsonArray = new JSONArray(str);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String activityName = object.getString("name");
                long minTime = object.getLong("min_time");
                if (object.has("type")) {
                    String type = object.getString("type");
                    if (type.equals("action")) {
                        actionsShowAds.put(activityName, new ActionAdsConfig(activityName, minTime));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context passed to later
     * calls is ignored.
     */
    public static synchronized AdsHelper getInstance(Context context) {

        if (adsHelper == null) {
            adsHelper = new AdsHelper(context);
        }
        return adsHelper;
    }

    private boolean matchTime(ActionAdsConfig actionAdsConfig) {
        long currentTime = System.currentTimeMillis();
        // The interval is in milliseconds and the comparison is strict. An action never shown has
        // a stored time of 0, so it passes; with a min_time of 60000, it passes again only more
        // than 60 seconds after saveLastTimeShowAd.
        return currentTime - actionAdsConfig.lastTimeShowAds > actionAdsConfig.minTime;
    }

    public void loadAds() {
        // With ads removed, no Interstitial is created or replaced.
        if (actionsShowAds == null || AppConfig.getInstance(context).isRemoveAds()) {
            return;
        }
        // Each call replaces the previous Interstitial with a new one and starts loading it; the
        // listener's methods are empty, so load results are not acted on here.
        interstitialAd = new Interstitial(context);
        interstitialAd.setMute(false);
        interstitialAd.setAutoClose(false);
        interstitialAd.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdError(String errorMessage) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        interstitialAd.loadAd();
    }


    /**
     * The loading dialog is shown on the given activity, as a dialog needs a window.
     */
    public void showAdsIfMatchAction(Activity activity, String activityName) {
        final ActionAdsConfig actionAdsConfig = actionsShowAds.get(activityName);
        if (actionAdsConfig == null || !(matchTime(actionAdsConfig))) {
            return;
        }
        if (AppConfig.getInstance(context).isRemoveAds()) {
            return;
        }
        // If the ad is not loaded yet, nothing is shown and the last-shown time stays unchanged,
        // so a later call can still show it.
        if (interstitialAd.isAdLoaded()) {
            final LoadingAdsDialog loadingAdsDialog = new LoadingAdsDialog(activity);
            loadingAdsDialog.show();
            // The Handler binds to the calling thread's Looper, so this must be called on a thread
            // with a looper, such as the main thread.
            Handler handler = new Handler();
            // At 500 ms the ad is shown, its time is recorded, a fresh ad begins loading, and the
            // dialog becomes cancelable. The dialog is then dismissed at 1000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.showAd();
                    actionAdsConfig.saveLastTimeShowAd();
                    loadAds();
                    loadingAdsDialog.setCancelable(true);
                }
            }, 500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingAdsDialog.dismiss();
                }
            }, 1000);
        }
    }

    private class ActionAdsConfig {
        private final String KEY_LAST_TIME_SHOW_AD = "last_time_show_ad_action";
        public String name;
        public long lastTimeShowAds;
        public long minTime;


        public ActionAdsConfig(String name, long minTime) {
            this.name = name;
            this.minTime = minTime;
            // The key combines a fixed prefix with the action name, so each action keeps its own
            // stored time, read as 0 when none is saved.
            lastTimeShowAds = AppConfig.getInstance(context).getLong(KEY_LAST_TIME_SHOW_AD + name, 0);
        }

        public void saveLastTimeShowAd() {
            lastTimeShowAds = System.currentTimeMillis();
            AppConfig.getInstance(context).putLong(KEY_LAST_TIME_SHOW_AD + name, lastTimeShowAds);
        }
    }

}
