/*
 * Unlocks a session by showing an ad. A loaded rewarded video is tried first and unlocks only when
 * the reward is granted; otherwise a loaded interstitial unlocks as soon as it is shown. An
 * interstitial starts loading as soon as this object is built.
 */
package com.appsflyer.adx.ads.unlock_function;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.adx.ads.MonsterInterstitialAd;
import com.appsflyer.adx.ads.RewardAdsHelper;
import com.google.android.gms.ads.reward.RewardItem;

public class UnlockWithRewardAds implements Unlocker {
    private final String TAG = getClass().getSimpleName();

    private Context context;
    private UnlockFunctionSession<?> unlockFunctionSession;
    private MonsterInterstitialAd interstitialAd;

    public UnlockWithRewardAds(Context context, UnlockFunctionSession<?> unlockFunctionSession) {
        this.unlockFunctionSession = unlockFunctionSession;
        this.context = context;
        init();
    }

    private void init() {
        interstitialAd = new MonsterInterstitialAd(context);
        interstitialAd.loadAd();
    }

    @Override
    public boolean isLock() {
        return unlockFunctionSession.isLock();
    }

    @Override
    public void unlock() {
        // getInstance returns a shared helper, so the listener below is set on that shared object
        // at every unlock attempt.
        RewardAdsHelper rewardAdsHelper = RewardAdsHelper.getInstance(context);
        if (rewardAdsHelper.isLoaded()) {
            rewardAdsHelper.setOnRewardLoadListener(new RewardAdsHelper.OnRewardLoadListener() {
                @Override
                public void onRewardLoaded() {

                }

                @Override
                public void onRewardFailed(int errorType, int errorResult) {

                }

                @Override
                public void onRewardAdOpened() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Log.wtf(TAG, "onRewarded: ");
                    unlockFunctionSession.setUnlock();
                }

                @Override
                public void onRewardLeftApp() {

                }

                @Override
                public void onRewardAdClosed() {

                }
            });
            rewardAdsHelper.showRewardVideo();
        } else if (interstitialAd.isAdLoaded()) {
            interstitialAd.showAd();
            // The session is unlocked right after showAd, without waiting for the ad to finish;
            // init then replaces the shown interstitial with a new one that starts loading.
            unlockFunctionSession.setUnlock();
            init();
        } else {
            // When neither ad is loaded, the session stays locked and the user only sees a
            // message.
            Toast.makeText(context, "This feature is currently not available. Please try again later !", Toast.LENGTH_SHORT).show();
        }
    }
}
