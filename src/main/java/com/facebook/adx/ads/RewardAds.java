/*
 * Manages one shared rewarded ad, stored in the static BaseAppLifecycle.rewardedAd. The
 * constructor creates, wires and loads it, and the static helpers check and show it from anywhere.
 * Rewards enforce a cooldown per key: a granted reward stores its time under the current
 * BaseAppLifecycle.REWARD_KEY, and hasAd compares that time with a minimum gap.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.adx.BaseAppLifecycle;
import com.facebook.adx.commons.AppConfig;

public class RewardAds {
    private Activity context;

    public RewardAds(Activity context, String adUnitId) {

        this.context = context;

        AppConfig appConfig = AppConfig.getInstance(context);

        // Each construction overwrites the shared reference and sets a new listener on it.
        BaseAppLifecycle.rewardedAd = MaxRewardedAd.getInstance(adUnitId, context);

        BaseAppLifecycle.rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {

                // The key is read when the reward fires, so it is the one set by the latest
                // successful show(key).
                long currentTime = System.currentTimeMillis();

                appConfig.putLong(BaseAppLifecycle.REWARD_KEY, currentTime);


            }
        });



        BaseAppLifecycle.rewardedAd.loadAd();


    }

    /**
     * True only when at least min minutes have passed since the last reward stored under the
     * current key and the ad is ready.
     */
    public static boolean hasAd(Context context, int min){
        boolean r = false;

        if(isTimeout(context, BaseAppLifecycle.REWARD_KEY, min)){
            if(isReady()){
                r = true;
            }
        }

        return r;
    }

    public static boolean isReady(){
        if(BaseAppLifecycle.rewardedAd == null)return false;

        return BaseAppLifecycle.rewardedAd.isReady();
    }

    public static boolean isTimeout(Context context, String key, int min) {
        AppConfig appConfig = AppConfig.getInstance(context);
        boolean r = false;

        // Example: min 5 gives 300000 ms. A key that was never stored reads as 0 and counts as
        // timed out.
        long ms = min * (1000 * 60);

        long currentTime = appConfig.getLong(key, 0);
        if (currentTime == 0) {
            r = true;
        } else if (System.currentTimeMillis() - currentTime >= ms) {
            r = true;
        }

        return r;
    }

    public static void show() {

        show("rewarded");
    }

    public static void show(String key){
        if (BaseAppLifecycle.rewardedAd == null) return;

        if (BaseAppLifecycle.rewardedAd.isReady()) {
            BaseAppLifecycle.rewardedAd.showAd();
            // The key is switched only when the ad is actually shown, so a later reward is timed
            // against this key.
            BaseAppLifecycle.REWARD_KEY = key;
        }
    }

}
