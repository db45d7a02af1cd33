/*
 * Adapts an AppLovin MAX rewarded ad to RewardWrapper by turning each MAX callback into the
 * matching no-argument call on an OnRewardListener. The constructor only builds the ad and
 * attaches a forwarding listener. Nothing loads until onLoadAd is called, and onShowAd then shows
 * the ad under the placement given at construction. MaxAd, MaxError and MaxReward details are
 * dropped, so listeners learn which event happened but not its ad, error or reward amount.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.adx.ads.OnRewardListener;

public class ApplovinRewardWrapper implements RewardWrapper {

    private int retryAttempt;
    private MaxRewardedAd rewardedAd;
    private String placement;
    private OnRewardListener listener;

    public ApplovinRewardWrapper(Context context, String unitAdsId, String placement, OnRewardListener onRewardListener) {
        this.placement = placement;
        this.listener = onRewardListener;

        // if OnRewardListener is null
        if (listener == null) {
            // A null listener is replaced with one whose methods do nothing, so the forwarding
            // callbacks below can call listener without null checks.
            this.listener = new OnRewardListener() {
                @Override
                public void onUserRewarded() {
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoCompleted() {
                }

                @Override
                public void ononAdLoaded() {
                }

                @Override
                public void onAdDisplayed() {
                }

                @Override
                public void onAdHidden() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLoadFailed() {
                }

                @Override
                public void onAdDisplayFailed() {
                }
            };
        }

        // The context is cast to Activity, so any other Context throws ClassCastException here.
        rewardedAd = MaxRewardedAd.getInstance(unitAdsId, (Activity) context);
        // Each forwarding callback reads the listener field when it fires, so it uses whichever
        // listener was settled on above: the caller's or the empty one.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                listener.ononAdLoaded();
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // The unit id and MaxError are not passed on, so the listener cannot tell why the
                // load failed.
                listener.onAdLoadFailed();
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                listener.onAdDisplayed();
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
                listener.onAdClicked();
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                listener.onAdHidden();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                listener.onAdDisplayFailed();
            }

            @Override
            public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
                // The MaxReward is not passed on; onUserRewarded only signals that a reward was
                // earned, not its type or amount.
                listener.onUserRewarded();
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd maxAd) {
                listener.onRewardedVideoStarted();
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd maxAd) {
                listener.onRewardedVideoCompleted();
            }
        });
    }

    @Override
    public void onLoadAd() {
        // Loading starts only here, not in the constructor, so no ad is requested before this
        // call; the result comes back through ononAdLoaded or onAdLoadFailed.
        rewardedAd.loadAd();
    }

    @Override
    public void onShowAd() {
        // Shows with the placement stored at construction; a display problem is reported through
        // onAdDisplayFailed.
        rewardedAd.showAd(placement);
    }
}
