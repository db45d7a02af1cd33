/*
 * Wraps a Unity Ads BannerView sized to the full screen width. It passes the banner's load, click,
 * failure and leave-application callbacks to an AdListener. The constructor builds and wires the
 * view immediately, so loadAd only starts the load and logs it. getAdView returns the BannerView,
 * which the caller places on screen.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBannerWrapper implements BannerAdWrapper {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private BannerView adView;
    private LogAdsEvent logAdsEvent;
    private AdSize adsize;

    public UnityBannerWrapper(Context context, String placementId, final AdListener adListener, AdSize adsize) {
        this.context = context;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.UNITY, AdsType.BANNER, From.INAPP, placementId);
        // The width in dp is widthPixels divided by density. For example, 1080 px at density 3.0
        // gives 360.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int width = (int) (widthPixels / density);
        // Height is 50 dp by default. MEDIUM, BANNER and LARGER get 250 dp.
        int height = 50;
        if (adsize == AdSize.MEDIUM || adsize == AdSize.BANNER || adsize == AdSize.LARGER) {
            height = 250;
        }

        // BannerView is given the context cast to Activity, so this wrapper must be built with an
        // Activity.
        adView = new BannerView((Activity) context, placementId, new UnityBannerSize(width, height));
        adView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onBannerClick(BannerView bannerAdView) {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                if (adListener != null) {
                    // The message names the network, the error and the placement, as "UNITY: "
                    // followed by the error message, " - " and the placement id.
                    adListener.onAdError("UNITY: " + errorInfo.errorMessage + " - " + bannerAdView.getPlacementId());
                }
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
                // Leaving the application is reported as closed, not as opened. The open event
                // comes from the click callback above.
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        adView.load();
        // The load event is logged right after the request starts, not when it completes.
        logAdsEvent.logLoad();
    }

}
