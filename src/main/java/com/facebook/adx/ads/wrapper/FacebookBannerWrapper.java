/*
 * Builds an Audience Network banner AdView sized from the AdConfig and exposes it through
 * BannerAdWrapper. The constructor prepares the view and an SDK listener but does not request an
 * ad. loadAd attaches that listener and starts the request, and the caller places getAdView in its
 * layout. SDK callbacks feed both the optional AdListener and a LogAdsEvent, and errors and
 * impressions are also sent as adx_error and adx_impression events keyed by the placement id the
 * SDK reports.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;

public class FacebookBannerWrapper implements BannerAdWrapper {
    private final String TAG = getClass().getSimpleName();
    private AdView adView;
    private com.facebook.ads.AdSize adSize;

    private AdListener adListener;
    private Context context;
    private String adUnitId;
    private int adHeght = 0;
    private com.facebook.ads.AdListener fbListener;
    private LogAdsEvent logAdsEvent;

    public FacebookBannerWrapper(Context context, AdListener adListener, String adUnitId, AdConfig adConfig) {
        // The log record and the adUnitId field keep the id as passed in, before any test prefix
        // is added below.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.BANNER, From.INAPP, adUnitId);
        this.context = context;
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        LogUtils.log("###MON: SHOW FACEBOOK");
        // When checkInstallSource returns false, the id given to AdView gains a test prefix and
        // the SDK switches to debug settings that crash on integration errors; only the local
        // parameter changes, not the stored field.
        if (!ToolUtils.checkInstallSource(context)) {
            adUnitId = "IMG_16_9_APP_INSTALL#" + adUnitId;
            LogUtils.log("Show Test Unit: " + adUnitId);
            AdSettings.isTestMode(context);
            AdSettings.setDebugBuild(true);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }
        this.adView = new AdView(context, adUnitId, getAdSizeFacebook(adConfig.getAdSize()));
        // The listener is built once here and attached on every loadAd call.
        fbListener = new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                logAdsEvent.logClick();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The AdListener is optional; when it is null the logging below still runs.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (adListener != null) {
                    adListener.onAdError(
                            "FACEBOOK: error " + adError.getErrorMessage() + " - " + ad.getPlacementId());
                }
                logAdsEvent.logError(adError.getErrorCode());
                // The event uses the SDK's placement id, which carries the test prefix when one
                // was added, unlike the unprefixed id kept in adUnitId.
                LogUtils.logEvent(context,
                        "adx_error",
                        LogUtils.buildAdParams("Banner", "Facebook", ad.getPlacementId()));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logAdsEvent.logImpression();
                LogUtils.logEvent(context,
                        "adx_impression",
                        LogUtils.buildAdParams("Banner", "Facebook", ad.getPlacementId()));
            }
        };
    }

    /**
     * Maps the config size to an SDK size: SMALL gives the height-50 banner, SIMPLE the height-90
     * banner, and every other value, including null, the height-250 rectangle.
     */
    private com.facebook.ads.AdSize getAdSizeFacebook(AdSize adsSize) {
        if (adsSize == AdSize.SMALL) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        } else if (adsSize == AdSize.SIMPLE) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else {
            return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        }
    }

    @Override
    public View getAdView() {
        // Returns the view built in the constructor; it shows nothing until loadAd succeeds.
        return adView;
    }

    @Override
    public void loadAd() {
        // Any exception from building or starting the request is printed and swallowed, so logLoad
        // is skipped and no AdListener callback reports the failure.
        try {
            // Request an ad
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(fbListener).build());
            logAdsEvent.logLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
