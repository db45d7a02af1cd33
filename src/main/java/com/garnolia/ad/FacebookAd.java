/*
 * Loads and shows Facebook Audience Network ads for one slot, branching on the type string:
 * "interstitial", "native" and "native_template" (a NativeAdsManager), "native_banner", and
 * "banner". update starts a load, the SDK callbacks move the shared state field to "suc" or
 * "fail", and check and getAd report whether an ad is ready. The static show helpers then draw
 * from getAd into an inflated MixNativeAdView that has a close button. When a delegate is set,
 * update does nothing and check, getAd and destroy forward to it. impressionCount and showing tie
 * the loading, showing and destroy steps together.
 */
package com.garnolia.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.garnolia.ad.log.DebugLog;
import com.garnolia.ad.view.MixNativeAdView;

public class FacebookAd extends AdBean implements InterstitialAdListener, NativeAdListener, NativeAdsManager.Listener {

    /**
     * Shared by every instance. -1 means undecided; update turns -1 into 0, and 0 stops loading.
     */
    private static int adsEnabled = -1;

    private InterstitialAd interstitialAd;
    //Native ad
    private NativeAdsManager nativeAd;

    private AdView bannerAdView;

    /**
     * Count of native ads treated as used. A reload resets it to 0 and destroy adds 1. check and
     * getAd need getUniqueNativeAdCount() > impressionCount. With 2 ads loaded, one destroy gives
     * 2 > 1, still ready; a second gives 2 > 2, not ready.
     */
    private int impressionCount = 0;

    /**
     * While true, onAdLoaded shows the interstitial as soon as it arrives, and destroy returns
     * without releasing anything. onAdLoaded clears it.
     */
    private boolean showing = false;

    private NativeBannerAd nativeBannerAd;

    /**
     * getAd returns the manager only when an unused ad remains, so nothing is added otherwise.
     * nextNativeAd takes one ad from the batch, and the bound view is added with 5 dp top and
     * bottom margins.
     */
    static void showNativeAd(final FacebookAd ad, final Context context, ViewGroup layout, final View.OnClickListener clickListener) {
        if (layout == null)
            return;

        Object loadedAd = ad.getAd();

        NativeAd nativeAd = null;
        if (loadedAd instanceof NativeAdsManager) {
            NativeAdsManager adsManager = (NativeAdsManager) loadedAd;
            nativeAd = adsManager.nextNativeAd();
        }

        if (nativeAd != null) {
            // Detaches the ad from any view it was registered to before, so it can be bound to the
            // new view.
            nativeAd.unregisterView();

            final MixNativeAdView adView = (MixNativeAdView) LayoutInflater.from(context).inflate(R.layout.mix_fb_native_ad, layout, false);
            adView.bindAd(nativeAd);
            int margin = com.liblauncher.util.DimenUtils.dpToPx(5, context.getResources().getDisplayMetrics());
            adView.setAdMargins(0, margin, 0, margin);
            layout.addView(adView);
            // Swaps in a listener whose callbacks do nothing, so events from this shown ad are
            // ignored.
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });

            // Close hides the view, removes it from its parent, then passes the click on to the
            // caller's listener, if any.
            View close = adView.findViewById(R.id.close);
            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adView.setVisibility(View.GONE);
                        ViewGroup parent = adView.getAdParent();
                        if (parent != null) {
                            parent.removeView(adView);
                        }
                        if (clickListener != null)
                            clickListener.onClick(v);
                    }
                });
            }
        }

    }

    /**
     * Renders the SDK's 300 dp native template instead of binding fields. adView reaches layout
     * only when the inflated layout has fb_recommend_container.
     */
    static void showNativeAdView(final FacebookAd ad, Context context, final ViewGroup layout,
                                 final View.OnClickListener clickListener) {
        if (layout == null)
            return;

        Object loadedAd = ad.getAd();

        NativeAd nativeAd = null;
        if (loadedAd instanceof NativeAdsManager) {
            NativeAdsManager adsManager = (NativeAdsManager) loadedAd;
            nativeAd = adsManager.nextNativeAd();
        }

        if (nativeAd != null) {
            nativeAd.unregisterView();

            View adContent = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300);

            final MixNativeAdView adView = (MixNativeAdView) LayoutInflater.from(context).inflate(R.layout.mix_fb_native_ad, layout, false);
            View close = adView.findViewById(R.id.close);
            ViewGroup recommendContainer = (ViewGroup) adView.findViewById(R.id.fb_recommend_container);
            if (recommendContainer != null) {
                // The container is emptied, the close button is moved in first, then the template
                // is added after it.
                recommendContainer.removeAllViews();
                if (close != null) {
                    // A view that already has a parent cannot be added to another, so close is
                    // detached from its place in the layout first.
                    if (close.getParent() != null) {
                        ((ViewGroup) close.getParent()).removeView(close);
                    }
                    recommendContainer.addView(close);
                }
                recommendContainer.setVisibility(View.VISIBLE);
                recommendContainer.addView(adContent);

                layout.addView(adView);
            }
            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adView.setVisibility(View.GONE);
                        ViewGroup parent = adView.getAdParent();
                        if (parent != null) {
                            parent.removeView(adView);
                        }
                        if (clickListener != null)
                            clickListener.onClick(v);
                    }
                });
            }
        }
    }

    /**
     * The cast expects getAd to return a NativeBannerAd, which holds only for type
     * "native_banner". getAd returns null until the state is "suc", and then nothing is shown.
     */
    static void showNativeBannerAd(final FacebookAd ad, final Context context, final ViewGroup layout,
                                   final View.OnClickListener clickListener) {
        if (layout == null)
            return;

        final NativeBannerAd nativeBannerAd = (NativeBannerAd) ad.getAd();
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();

            // 120 dp native banner template. Unlike showNativeAdView, the close button stays where
            // the layout puts it.
            View adContent = NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
            final MixNativeAdView adView = (MixNativeAdView) LayoutInflater.from(context).inflate(R.layout.mix_fb_native_ad, layout, false);

            View close = adView.findViewById(R.id.close);
            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adView.setVisibility(View.GONE);
                        ViewGroup parent = adView.getAdParent();
                        if (parent != null) {
                            parent.removeView(adView);
                        }
                        if (clickListener != null)
                            clickListener.onClick(v);
                    }
                });
            }

            ViewGroup recommendContainer = (ViewGroup) adView.findViewById(R.id.fb_recommend_container);
            if (recommendContainer != null) {
                recommendContainer.removeAllViews();
                recommendContainer.setVisibility(View.VISIBLE);
                recommendContainer.addView(adContent);

                layout.addView(adView);
            }
        }
    }

    @Override
    public void update(Context context) {
        // Loading is blocked while adsEnabled is 0 or the launcher has not reported that it is
        // initialized.
        if (adsEnabled == -1) {
            adsEnabled = 0;
        }

        boolean launcherInit = com.liblauncher.util.LauncherStatus.isInitialized();
        if (adsEnabled == 0 || !launcherInit)
            return;

        // loading is left to the delegate
        if (delegate != null) {
            return;
        }
        // The base update only logs.
        super.update(context);

        if (TextUtils.equals(type, "interstitial")) {

            // A new interstitial is created when none exists, the last load failed, or none was
            // started. One that is loading or loaded is kept.
            if (interstitialAd == null || TextUtils.equals(state, "fail") || TextUtils.equals(state, "none")) {

                if ("boost".equals(placement) || "sidebar".equals(placement)
                        || "unlock_screen".equals(placement)) {
                }

                // Test mode uses the fixed test placement string instead of placementId.
                if (AdManager.testMode) {
                    interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
                } else {
                    interstitialAd = new InterstitialAd(context, placementId);
                }
                // The listener is attached before loadAd so the load callbacks reach onAdLoaded
                // and onError.
                interstitialAd.setAdListener(this);
                interstitialAd.loadAd();
                state = "loading";
            }
        } else if (TextUtils.equals(type, "native")) {
            // The last clause is true for a fresh batch: 2 ads with impressionCount 0 gives 2 >=
            // 0. In test mode every update therefore starts a new manager. In live mode the check
            // below holds it back.
            if (TextUtils.equals(state, "fail") || TextUtils.equals(state, "none")
                    || (TextUtils.equals(state, "suc") && isExpired(context)) || nativeAd == null
                    || nativeAd.getUniqueNativeAdCount() >= impressionCount) {

                if ("boost".equals(placement) || "sidebar".equals(placement)
                        || "unlock_screen".equals(placement)) {
                }

                if (AdManager.testMode) {
                    impressionCount = 0;
                    nativeAd = new NativeAdsManager(context, "YOUR_PLACEMENT_ID", 2);
                    nativeAd.setListener(this);
                    nativeAd.disableAutoRefresh();
                    state = "loading";

                    nativeAd.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                } else {
                    // Live mode never replaces a manager that is loading or loaded, so a new load
                    // starts only from "none" or "fail". onAdError sets "fail".
                    if (TextUtils.equals(state, "loading") || TextUtils.equals(state, "suc"))
                        return;

                    if (TextUtils.isEmpty(placementId))
                        return;

                    // The count restarts at 0 for the new batch.
                    impressionCount = 0;
                    nativeAd = new NativeAdsManager(context, placementId, 2);
                    nativeAd.setListener(this);
                    state = "loading";
                    // With auto refresh off, the batch compared against impressionCount changes
                    // only on an explicit load.
                    nativeAd.disableAutoRefresh();
                    nativeAd.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                }
            }
        } else if (TextUtils.equals(type, "native_template")) {

            // Same reload rules as "native", using the same manager field.
            if (TextUtils.equals(state, "fail") || TextUtils.equals(state, "none")
                    || (TextUtils.equals(state, "suc") && isExpired(context)) || nativeAd == null
                    || nativeAd.getUniqueNativeAdCount() >= impressionCount) {

                if ("boost".equals(placement) || "sidebar".equals(placement)
                        || "unlock_screen".equals(placement)) {
                }

                if (AdManager.testMode) {
                    impressionCount = 0;
                    nativeAd = new NativeAdsManager(context, "YOUR_PLACEMENT_ID", 2);
                    nativeAd.setListener(this);
                    nativeAd.disableAutoRefresh();
                    state = "loading";

                    nativeAd.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                } else {
                    if (TextUtils.equals(state, "loading") || TextUtils.equals(state, "suc"))
                        return;

                    if (TextUtils.isEmpty(placementId))
                        return;

                    impressionCount = 0;
                    nativeAd = new NativeAdsManager(context, placementId, 2);
                    nativeAd.setListener(this);
                    state = "loading";
                    nativeAd.disableAutoRefresh();
                    nativeAd.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                }
            }
        } else if (TextUtils.equals(type, "native_banner")) {
            // && binds tighter than ||, so expiry only counts when the state is "suc". A "loading"
            // ad that is older than 30 minutes is not replaced.
            if (nativeBannerAd == null || TextUtils.equals(state, "fail")
                    || TextUtils.equals(state, "none") || TextUtils.equals(state, "suc") && isExpired(context)) {
                // Test mode swaps in the test placement string. In live mode an empty id stops the
                // load.
                String pid = placementId;
                if (AdManager.testMode) {
                    pid = "YOUR_PLACEMENT_ID";
                } else if (TextUtils.isEmpty(pid)) {
                    return;
                }
                nativeBannerAd = new NativeBannerAd(context, pid);
                nativeBannerAd.setAdListener(this);
                nativeBannerAd.loadAd();
                state = "loading";
            }
        } else if (TextUtils.equals(type, "banner")) {
            // Same reload rules as "native_banner". The loaded view is a 250 dp rectangle banner.
            if (bannerAdView == null || TextUtils.equals(state, "fail")
                    || TextUtils.equals(state, "none") || TextUtils.equals(state, "suc") && isExpired(context)) {
                String pid = placementId;
                if (!AdManager.testMode && TextUtils.isEmpty(pid)) {
                    return;
                }
                bannerAdView = new AdView(context, placementId, AdSize.RECTANGLE_HEIGHT_250);
                bannerAdView.setAdListener(this);
                bannerAdView.loadAd();
                state = "loading";
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // SDK callback for single ads: interstitial, native banner and banner. It records "suc"
        // and the load time through the base method.
        onAdLoaded();

        if (showing && interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        showing = false;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Any single-ad failure sets "fail", so the next update recreates the ad. Only the
        // interstitial reference is dropped here.
        state = "fail";
        if (interstitialAd != null) {
            interstitialAd = null;
            state = "fail";
            DebugLog.log("AdBean", "onError " + adError.getErrorMessage() + toString());
            long lastShowTime = showTime;
        }
    }

    @Override
    public void onAdError(AdError adError) {
        DebugLog.log("AdBean", "onAdError " + adError.getErrorMessage() + toString());
        state = "fail";
        nativeAd = null;
        long lastShowTime = showTime;
    }

    @Override
    public boolean check() {
        // With a delegate, readiness is entirely the delegate's.
        if (delegate != null) {
            return delegate.check();
        }
        super.check();

        // Interstitials ask the SDK whether an ad is loaded. Native types need an unused ad in the
        // batch. The two banner types rely on the state field alone.
        if (TextUtils.equals(type, "interstitial")) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                return true;
            }
        } else if (TextUtils.equals(type, "native") || TextUtils.equals(type, "native_template")) {
            if (nativeAd != null && nativeAd.getUniqueNativeAdCount() > impressionCount) {
                return true;
            }
        } else if (TextUtils.equals(type, "banner")) {
            if (TextUtils.equals(state, "suc")) {
                return true;
            }
        } else if (TextUtils.equals(type, "native_banner")) {
            if (TextUtils.equals(state, "suc")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAdClicked(Ad ad) {
        // SDK clicks are passed on with this wrapper as the source.
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // The SDK impression log is reported as onAdImpression.
        if (listener != null)
            listener.onAdImpression(this);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        DebugLog.log("AdBean", "onInterstitialDisplayed " + toString());
        if (listener != null) {
            // An interstitial being displayed is also reported as onAdImpression.
            listener.onAdImpression(this);
        }
    }

    /**
     * After an interstitial is dismissed it is reloaded at once on the same object when
     * AdManager.enabled, else released.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        // The state is reset to "none" before the choice, so if the ad is destroyed, the next
        // update sees "none" and builds a new interstitial. The listener is told after the reload
        // starts.
        if (interstitialAd != null) {
            state = "none";
            if (AdManager.enabled) {
                interstitialAd.loadAd();
                state = "loading";
            } else {
                interstitialAd.destroy();
            }
        }

        if (listener != null) {
            listener.onAdDismissed(this);
        }
        DebugLog.log("AdBean", "onInterstitialDismissed " + toString());
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public Object getAd() {
        if (delegate != null) {
            return delegate.getAd();
        }
        super.getAd();

        if (TextUtils.equals(type, "interstitial")) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                return interstitialAd;
            }
        } else if (TextUtils.equals(type, "native") || TextUtils.equals(type, "native_template")) {

            if (nativeAd != null && nativeAd.getUniqueNativeAdCount() > impressionCount)
                return nativeAd;
        } else if (TextUtils.equals(type, "banner")) {
            if (TextUtils.equals(state, "suc"))
                return bannerAdView;
        } else if (TextUtils.equals(type, "native_banner")) {
            if (TextUtils.equals(state, "suc"))
                return nativeBannerAd;
        }

        return null;
    }

    @Override
    public void onAdsLoaded() {
        onAdLoaded();
    }

    @Override
    public void destroy() {
        // Nothing is released while an interstitial is waiting to be shown.
        if (showing) {
            return;
        }

        if (delegate != null) {
            delegate.destroy();
            return;
        }

        // Native banner and banner objects are destroyed whatever the type, and the state returns
        // to "none" so update reloads them.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
            state = "none";
        }

        if (bannerAdView != null) {
            bannerAdView.destroy();
            state = "none";
        }

        // The base call drops the listener before the type-specific release.
        super.destroy();

        if (TextUtils.equals(type, "interstitial")) {
            if (interstitialAd != null) {
                interstitialAd.destroy();
                state = "none";
            }
        } else if (TextUtils.equals(type, "native") || TextUtils.equals(type, "native_template")) {
            // The native manager is kept; one ad of the batch is marked as used instead, so after
            // two destroys a 2-ad batch no longer counts as ready.
            impressionCount++;
        }
    }
}
