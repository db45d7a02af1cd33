/*
 * Manages a full-screen ad for one placement by keeping an ordered list of network wrappers and
 * falling through it on errors. Both constructors run initFromConfig. It applies status,
 * targeting, skip and time-limit rules from the placement JSON, then builds a wrapper for each
 * known network with its ad_rate and sorts the list. loadAd loads the current wrapper. Wrapper
 * callbacks land in this object's AdListener methods, which forward to baseAdListener and load the
 * next wrapper on error. show, showDelay and showAd display a loaded ad, optionally after a
 * countdown dialog. loadAndShow swaps in a listener that shows the ad as soon as it loads.
 */
package com.facebook.adx.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.adx.BaseAppLifecycle;
import com.facebook.adx.ads.wrapper.AdWrapper;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.DialogListener;
import com.facebook.adx.commons.DialogLoading;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial implements AdListener {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private BaseAdListener baseAdListener;
    private AppConfig config;
    private AdWrapperManager<AdWrapper> adWrapperManager = new AdWrapperManager<>();
    private From from = From.INAPP;
    private boolean mute = false;
    private boolean autoClose = false;
    private boolean errorAds = false;
    /**
     * Default placement, so the no-name constructor reads the "ad_fullscreen" key.
     */
    private String mPlacementName = "fullscreen";
    /**
     * Set only by the listener that loadAndShow installs. Its 10-second timer reads it to decide
     * whether to close the loading dialog.
     */
    private boolean adLoaded = false;
    private boolean adDisable = false;
    /**
     * The nested "config" object of the placement. show reads "show_after" and showDelay reads
     * "background" from it.
     */
    private JSONObject adDataConfig;
    /**
     * Bound to the main looper so the auto-close runnable can be posted and removed from any
     * callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public Interstitial(Context context) {
        this.context = context;
        initFromConfig();
    }

    public Interstitial(Context context, String placementName){
        this.context = context;
        this.mPlacementName = placementName;
        initFromConfig();
    }

    /**
     * Parses ad_rate as a plain integer. "30" gives 30, while "30%" or an empty string fails to
     * parse and gives 0.
     */
    private int getPercentOfNetwork(String net) {
        try {
            return Integer.parseInt(net);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only loads the next wrapper; showing is left to showAd or to whatever the listener does on
     * onAdLoaded.
     */
    private void loadNextAdWrapper() {
        if (adWrapperManager.hasNext()) {
            adWrapperManager.nextAd().loadAd();
        } else if(baseAdListener != null) {
            baseAdListener.onAdError("");
        }
    }

    /**
     * Mutes the device's music stream as a whole, not just the ad. Failures are swallowed, so a
     * missing service leaves sound unchanged.
     */
    private void muteSound() {
        try {
            AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        } catch (Exception e) {}
    }

    private void unmuteSound() {
        try {
            AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } catch (Exception e) {}
    }

    public void initFromConfig() {
        // Clearing first means a repeated call rebuilds the list instead of appending duplicates.
        adWrapperManager.clear();
        config = AppConfig.getInstance(context);
        String data = config.getString("ad_" + mPlacementName, AppConfig.getInstance(context).getConfigInterstitial());
        // data is null only when neither the placement key nor the default interstitial config
        // holds a value.
        if (data == null) {
            errorAds = true;
            if (baseAdListener != null) {
                baseAdListener.onAdError("CONFIG IS NULL");
            }
            return;
        }
        try {
            JSONObject placement = new JSONObject(data);
            if (placement.has("status")) {
                int status = placement.getInt("status");
                // A disabled placement returns with an empty list and errorAds false. loadAd then
                // finds no current wrapper and sends no callback.
                if (status == 0) {
                    LogUtils.log("MON", "PLACEMENT " + mPlacementName + " DISABLE FROM SERVER");
                    return;
                }
            }

            if(!AdsUtils.checkTarget(context, placement)) return;

            // "config" holds JSON as a string. A failed skip or time_limit check aborts here,
            // leaving the list empty with no callback.
            if (placement.has("config")) {
                adDataConfig = new JSONObject(placement.getString("config"));
                if (adDataConfig.has("skip")) {
                    if (!AdsUtils.checkSkip(context, mPlacementName, adDataConfig.getInt("skip")))
                        return;
                }
                if (adDataConfig.has("time_limit")) {
                    if (!AdsUtils.checkLimitTime(context, mPlacementName, adDataConfig.getInt("time_limit")))
                        return;
                }
            }
        } catch (JSONException e1) { }

        // Offline or removed-ads checks run before wrappers are built. A later loadAd after the
        // network returns still sees an empty list unless initFromConfig is called again.
        if (!NetworkUtils.isOnline(context)) {
            if (baseAdListener != null) {
                baseAdListener.onAdError("MON: NETWORK ERROR!!!!");
            }
            return;
        }

        if (AppConfig.getInstance(context).isRemoveAds()) {
            if (baseAdListener != null) {
                baseAdListener.onAdError("MON: IS REMOVE ADS");
            }
            return;
        }

        try {
            JSONArray adArr = AdUtils.getNetworkList(context, mPlacementName, data);

            if (adArr != null) {
                for (int i = 0, length = adArr.length(); i < length; i++) {
                    JSONObject jsAds = adArr.getJSONObject(i);
                    String name = jsAds.getString("network");
                    String id = jsAds.getString("id");
                    int rate = 0;
                    // Entries without ad_rate get rate 0.
                    if(jsAds.has("ad_rate")) {
                        rate = getPercentOfNetwork(jsAds.getString("ad_rate"));
                    }
                    AdNetwork adNetwork = AdNetwork.getAdNetwork(name);
                    if (adNetwork != null) {
                        LogUtils.log("###MON: Network: " + adNetwork + " - Unit: " + id);
                        adWrapperManager.add(AdNetwork.createInterstitialWrapper(context, adNetwork, id, this, mPlacementName), rate);
                    }
                }
                // Reorders the wrappers using the rates passed to add; the ordering rule lives in
                // AdWrapperManager.
                adWrapperManager.sort();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the whole placement as failed, so loadAd reports an error, even if some
            // wrappers were already added.
            errorAds = true;
            if (baseAdListener != null) {
                baseAdListener.onAdError(e.getMessage());
            }
        }
    }

    /**
     * Reflects only the manager's current wrapper, with false for an empty list.
     */
    public boolean isAdLoaded(){
        AdWrapper adWrapper = adWrapperManager.currentAd();
        if(adWrapper == null) return false;
        return adWrapper.isAdLoaded();
    }

    public void loadAd() {
        if(config.isRemoveAds()) {
            if (baseAdListener != null) {
                baseAdListener.onAdError("MON: VIP");
            }
            return;
        }

        if (!NetworkUtils.isOnline(context)) {
            if (baseAdListener != null) {
                baseAdListener.onAdError("MON: NO INTERNET");
            }
            return;
        }

        // With errorAds set but no listener, loading continues with whatever wrappers exist.
        if(errorAds) {
            if (baseAdListener != null) {
                baseAdListener.onAdError("MON: UNKNOW ERROR");
                return;
            }
        }

        AdWrapper adWrapper = adWrapperManager.currentAd();
        if (adWrapper != null)
            adWrapper.loadAd();
    }

    /**
     * Shows a loading dialog, loads, and displays the ad the moment it loads. The listener it
     * installs replaces any earlier one from setBaseAdListener.
     */
    public void loadAndShow(){
        int color = Color.parseColor("#D8000000");
        final DialogLoading loading = new DialogLoading(context);
        loading.setBackground(color);
        loading.setListener(new DialogListener() {
            @Override
            public void process(final TextView text, final Dialog dialog) {
                text.setText("LOADING...");
                baseAdListener = new BaseAdListener() {
                    @Override
                    public void onAdOpened() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdClosed() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdError(String error) {
                        LogUtils.log(error);
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdLoaded() {
                        dialog.dismiss();
                        adLoaded = true;
                        // Calls showAd directly, so the "show_after" countdown in show() is
                        // skipped.
                        showAd();
                    }
                };
            }
        });
        loading.show();
        loadAd();
        // After 10000 ms the dialog closes if nothing loaded. The installed listener stays, so a
        // later load still triggers showAd.
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) { }

            @Override
            public void onFinish() {
                if(!adLoaded && loading.isShowing()) {
                    loading.dissmiss();
                }
            }
        }.start();
    }

    @Override
    public void onAdOpened() {
        // Muting on open is paired with unmuting in onAdClosed. If the ad never closes through
        // this listener, the stream stays muted.
        if (mute) {
            muteSound();
        }
        if(baseAdListener != null) {
            baseAdListener.onAdOpened();
        }
    }

    @Override
    public void onAdClosed() {
        if (mute) {
            unmuteSound();
        }

        // Cancels the pending auto-close so it cannot launch AutoCloseActivity after the user has
        // already closed the ad.
        mHandler.removeCallbacks(mAutoCloseRunnable);

        if(baseAdListener != null) {
            baseAdListener.onAdClosed();
        }
    }

    @Override
    public void onAdLoaded() {
        if(baseAdListener != null) {
            baseAdListener.onAdLoaded();
        }
    }

    @Override
    public void onAdError(String error) {
        LogUtils.log(error);
        loadNextAdWrapper();
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setBaseAdListener(BaseAdListener baseAdListener) {
        this.baseAdListener = baseAdListener;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * "show_after" is in seconds and is turned into milliseconds; 5 becomes a 5000 ms countdown. A
     * missing or unreadable value falls back to an immediate showAd.
     */
    public void show(){
        try {
            if(adDataConfig != null) {
                if(adDataConfig.has("show_after")) {
                    int delay = adDataConfig.getInt("show_after");
                    showDelay(delay * 1000);
                    return;
                }
            }
        } catch (Exception e) {}
        showAd();
    }

    /**
     * Needs both a loaded wrapper and BaseAppLifecycle.checkTimeShow(). isShowing records the
     * outcome, so a refused show sets it false.
     */
    public void showAd() {
        AdWrapper adWrapper = adWrapperManager.currentAd();
        if(adWrapper == null) return;
        if (adWrapper.isAdLoaded() && BaseAppLifecycle.checkTimeShow()) {
            adWrapper.showAd();
            BaseAppLifecycle.isShowing = true;
            if(autoClose){
                // 600000 ms is ten minutes before the auto-close activity is launched.
                mHandler.postDelayed(mAutoCloseRunnable, 600000);
            }
        } else {
            BaseAppLifecycle.isShowing = false;
            LogUtils.log("MON", "AD NOT READY!!");
        }
    }

    /**
     * The dialog background defaults to a translucent black and can be overridden by a colour
     * string under "background".
     */
    public void showDelay(final int delay){
        int color = Color.parseColor("#D8000000");
        try {
            if(adDataConfig != null) {
                if(adDataConfig.has("background")) {
                    color = Color.parseColor(adDataConfig.getString("background"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final AdWrapper adWrapper = adWrapperManager.currentAd();
        // If the current ad is not loaded, nothing is shown and no callback is sent.
        if(adWrapper.isAdLoaded()) {
            DialogLoading loading = new DialogLoading(context);
            loading.setBackground(color);
            loading.setListener(new DialogListener() {

                @Override
                public void process(final TextView text, final Dialog dialog) {
                    new CountDownTimer(delay, 1000) {
                        // Shows whole seconds left, rounded down by integer division of the
                        // remaining milliseconds.
                        public void onTick(long millisUntilFinished) { text.setText("AD WILL SHOW IN " + millisUntilFinished / 1000 + "s");}
                        public void onFinish() {
                           dialog.dismiss();
                           // Shows through the wrapper directly, bypassing showAd. checkTimeShow,
                           // the isShowing flag and auto-close do not apply to delayed shows.
                           adWrapper.showAd();
                        }
                    }.start();
                }
            });
            loading.show();
        }
    }

    private Runnable mAutoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // NEW_TASK with CLEAR_TASK starts the activity in a fresh task, clearing the existing
            // one; NEW_TASK is also what lets a non-activity context start it.
            Intent intent = new Intent(context, AutoCloseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    };
}
