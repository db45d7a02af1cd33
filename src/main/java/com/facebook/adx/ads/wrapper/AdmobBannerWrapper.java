/*
 * Wraps a Google Mobile Ads AdView as a BannerAdWrapper. The constructor picks the unit id, sizes
 * the view from AdConfig and installs an SDK listener that passes loads on to the caller's
 * AdListener and records close, load success and open through one LogAdsEvent. loadAd builds a
 * request and starts loading. When AdsUtils.checkPermission passes, that request also carries the
 * last known network location and the configured keywords. Callers take the view from getAdView
 * and attach it themselves.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBannerWrapper implements BannerAdWrapper {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private AdView adView;
    private int adHeght = 0;
    private LogAdsEvent logAdsEvent;

    public AdmobBannerWrapper(final Context context, String adUnitId, final AdListener adListener, AdConfig adConfig) {
        this.context = context;

        // When ToolUtils.checkInstallSource fails, the passed id is replaced by a fixed unit id
        // that the log calls a test unit. The event logger and the impression event below both use
        // the id chosen here.
        if (!ToolUtils.checkInstallSource(context)){
            adUnitId = "ca-app-pub-3940256099942544/6300978111";
            LogUtils.log("Show Test Unit: ca-app-pub-3940256099942544/6300978111");
        }
        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADX, AdsType.BANNER, From.INAPP, adUnitId);
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(getAdmobAdsize(adConfig.getAdSize()));
        // The reassigned parameter adUnitId is not effectively final, so the anonymous listener
        // below cannot capture it; this final copy carries the chosen id into the callback
        // instead.
        final String finalAdUnitId = adUnitId;
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                logAdsEvent.logClose();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                logAdsEvent.logRequestSuccess();
                LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Banner","Admob", finalAdUnitId));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad is recorded as a click in LogAdsEvent; this listener has no
                // separate click handler.
                logAdsEvent.logClick();
            }
        });
    }

    /**
     * Builds an anchored adaptive banner as wide as the screen in dp: width pixels divided by
     * density, truncated to int. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Only SMALL maps to the adaptive full-width banner; every other value, null included, gives
     * the fixed 300x250 medium rectangle.
     */
    private AdSize getAdmobAdsize(com.facebook.adx.ads.wrapper.AdSize adSize) {
        if (adSize == com.facebook.adx.ads.wrapper.AdSize.SMALL) {
            return getAdSize();
        }

        return AdSize.MEDIUM_RECTANGLE;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // The builder is made outside the try, so a request is still built and sent if the
        // location or keyword step throws. Such an exception only skips the remaining targeting
        // steps.
        AdRequest.Builder builder = new AdRequest.Builder();
        try {

            if (AdsUtils.checkPermission(context)) {

                LogUtils.log("Admob with location");

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                String locationProvider = LocationManager.NETWORK_PROVIDER;
                // Takes only the network provider's cached last fix, which may be null; no fresh
                // location update is requested.
                Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);

                builder.setLocation(lastKnownLocation);

                String keyWord = AppConfig.getInstance(context).getString("keyword", null);
                if (!keyWord.isEmpty()) {
                    // A comma-separated value is split into separate keywords, so "music,games"
                    // adds "music" and "games", while a value with no comma is added whole. Parts
                    // are not trimmed, so "a, b" adds " b" with its leading space.
                    String keyArray[] = keyWord.contains(",") ? keyWord.split(",") : null;
                    if (keyArray != null) {
                        for (String key : keyArray)
                            builder.addKeyword(key);
                    } else {
                        builder.addKeyword(keyWord);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        AdRequest adRequest = builder.build();

        adView.loadAd(adRequest);
        // The load event is logged as soon as the request is issued, before any result comes back
        // to the listener.
        logAdsEvent.logLoad();
    }
}
