/*
 * Keeps one AdMob ad per slot, picking interstitial, native, banner or rewarded video from the
 * inherited type string. The inherited state string tracks progress: "loading" while a request
 * runs, "fail" after an error, "none" after a close or destroy. update starts a load when needed,
 * check and getAd hand out the result, and destroy releases native and banner ads. When a delegate
 * is set, all four forward to it and this slot's own ads are untouched.
 */
package com.garnolia.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolia.ad.log.DebugLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * An AdMob ad slot (source "admob"): an interstitial, a native ad, a banner or a rewarded video, by type. Like
 * FacebookAd it loads when it has none, has failed, or has expired, and hands out only a loaded ad (a rewarded video
 * loaded or not).
 */
public class RewardAd extends AdBean {
    private InterstitialAd interstitialAd;
    private UnifiedNativeAd nativeAd;
    private AdView bannerAdView;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Optional caller listener; RewardListener forwards each rewarded video event to it after
     * updating the slot's state.
     */
    private RewardedVideoAdListener rewardListener;

    /**
     * Fills the AdMob native layout (whose close button the caller wires) with the ad.
     */
    public static UnifiedNativeAdView inflateNativeAd(Context context, ViewGroup parent, UnifiedNativeAd ad) {
        if (ad == null) return null;
        // The layout's view ids are reused for the AdMob headline, body and call to action.
        // Registering them on the ad view lets AdMob treat them as the ad's assets.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.mix_admob_native_ad, parent, false);
        TextView headline = adView.findViewById(R.id.fb_ad_title);
        TextView body = adView.findViewById(R.id.fb_ad_summary_textview);
        TextView action = adView.findViewById(R.id.fb_ad_action_call);
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        action.setText(ad.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        // Called after the asset views are registered, so the ad is bound to those views.
        adView.setNativeAd(ad);
        return adView;
    }

    public void setListener(RewardedVideoAdListener listener) {
        rewardListener = listener;
    }

    private boolean needsLoad(Context context, Object ad) {
        // A load is needed when there is no ad object, after a close or destroy, after a failure,
        // or when a loaded ad has expired. A "loading" state never reaches here because update
        // returns first.
        return ad == null || TextUtils.equals(state, "none") || TextUtils.equals(state, "fail")
                || (TextUtils.equals(state, "suc") && isExpired(context));
    }

    /**
     * One listener shared by interstitial, native and banner loads. Apart from the inherited
     * onAdLoaded, it changes the state only on failure and on close.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            RewardAd.this.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            DebugLog.log("AdBean", "onAdFailedToLoad " + error.getMessage() + RewardAd.this);
            state = "fail";
        }

        @Override
        public void onAdOpened() {
            if (listener != null) listener.onAdShown(RewardAd.this);
        }

        @Override
        public void onAdClicked() {
            if (listener != null) listener.onAdClicked(RewardAd.this);
        }

        @Override
        public void onAdImpression() {
            if (listener != null) listener.onAdImpression(RewardAd.this);
        }

        @Override
        public void onAdClosed() {
            state = "none";
            if (listener != null) listener.onAdDismissed(RewardAd.this);
        }
    };

    @Override
    public void update(Context context) {
        if (delegate != null) {
            delegate.update(context);
            return;
        }
        // Nothing happens while a request is in flight, so repeated update calls never start a
        // second load.
        if (TextUtils.equals(state, "loading")) return;
        super.update(context);
        if (TextUtils.equals(type, "interstitial")) {
            if (!needsLoad(context, interstitialAd)) return;
            // A new InterstitialAd replaces the old one on every load.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(placementId);
            interstitialAd.setAdListener(adListener);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else if (TextUtils.equals(type, "native")) {
            if (!needsLoad(context, nativeAd)) return;
            // Cleared first so getLoadedAd cannot return the previous ad while the new one loads.
            // The ad itself arrives through the native listener, while failures and clicks come
            // through adListener.
            nativeAd = null;
            new AdLoader.Builder(context, placementId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    nativeAd = ad;
                }
            }).withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
        } else if (TextUtils.equals(type, "banner")) {
            if (!needsLoad(context, bannerAdView)) return;
            bannerAdView = new AdView(context);
            bannerAdView.setAdUnitId(placementId);
            bannerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            bannerAdView.setAdListener(adListener);
            bannerAdView.loadAd(new AdRequest.Builder().build());
        } else if (TextUtils.equals(type, "reward")) {
            // Unlike the other types, a rewarded video is also reloaded when the state alone says
            // it is fine but the video no longer reports isLoaded.
            if (!needsLoad(context, rewardedVideoAd) && rewardedVideoAd.isLoaded()) return;
            // A new RewardListener is set before each load, so the slot's state follows this
            // request.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardListener());
            rewardedVideoAd.loadAd(placementId, new AdRequest.Builder().build());
        } else {
            // An unknown type starts nothing and leaves the state as it was.
            return;
        }
        // Reached only after one of the four loads has started.
        state = "loading";
    }

    @Override
    public boolean check() {
        if (delegate != null) {
            return delegate.check();
        }
        super.check();
        // Ready only when getLoadedAd finds an ad, which first needs the state "suc".
        return getLoadedAd() != null;
    }

    @Override
    public Object getAd() {
        if (delegate != null) {
            return delegate.getAd();
        }
        super.getAd();
        // A reward slot hands out its video, loaded or not: the caller shows it or waits for its load.
        if (TextUtils.equals(type, "reward")) return rewardedVideoAd;
        // For the other types, only a loaded ad is returned, otherwise null.
        return getLoadedAd();
    }

    private Object getLoadedAd() {
        if (!TextUtils.equals(state, "suc")) return null;
        // The state alone is not enough here: the interstitial itself must also report isLoaded.
        if (TextUtils.equals(type, "interstitial")) return interstitialAd != null && interstitialAd.isLoaded() ? interstitialAd : null;
        // Native and banner ads are returned on the state alone.
        if (TextUtils.equals(type, "native")) return nativeAd;
        if (TextUtils.equals(type, "banner")) return bannerAdView;
        if (TextUtils.equals(type, "reward")) return rewardedVideoAd != null && rewardedVideoAd.isLoaded() ? rewardedVideoAd : null;
        return null;
    }

    @Override
    public void destroy() {
        if (delegate != null) {
            delegate.destroy();
            return;
        }
        super.destroy();
        // Releases the banner and native ads held here, and resets the state to "none" so the next
        // update loads again.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
            state = "none";
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            state = "none";
        }
    }

    /** Passes the rewarded video's events on to the caller's listener, keeping the slot's state. */
    private class RewardListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            // The inherited onAdLoaded runs before the caller's callback, so the slot's own
            // bookkeeping is done by the time the caller reacts.
            onAdLoaded();
            if (rewardListener != null) rewardListener.onRewardedVideoAdLoaded();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (rewardListener != null) rewardListener.onRewardedVideoAdOpened();
        }

        @Override
        public void onRewardedVideoStarted() {
            if (rewardListener != null) rewardListener.onRewardedVideoStarted();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Closing resets the state, so the next update loads a new video.
            state = "none";
            if (rewardListener != null) rewardListener.onRewardedVideoAdClosed();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (rewardListener != null) rewardListener.onRewarded(rewardItem);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (rewardListener != null) rewardListener.onRewardedVideoAdLeftApplication();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // The failure is recorded before forwarding, so an update made from the caller's
            // failure callback loads again.
            state = "fail";
            if (rewardListener != null) rewardListener.onRewardedVideoAdFailedToLoad(errorCode);
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (rewardListener != null) rewardListener.onRewardedVideoCompleted();
        }
    }
}
