/*
 * Wraps an AppLovin MAX MaxAdView as a BannerAdWrapper. The constructor chooses between the MREC
 * and banner formats from AdConfig's size and fixes the view height in dp. It also sets the
 * placement and installs a listener that passes load results to the caller's AdListener and logs
 * request success, errors, impressions and clicks. loadAd starts a load and logs it, and callers
 * attach the view from getAdView. The construction context must be an Activity.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.LogUtils;

public class ApplovinBannerWrapper implements BannerAdWrapper {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private MaxAdView adView;
    /**
     * Height in dp: AdConfig's value when it is positive, otherwise the format default. It is
     * always positive once the constructor has run.
     */
    private int adHeght = 0;
    private AdSize adsize;
    private LogAdsEvent logAdsEvent;

    public ApplovinBannerWrapper(final Context context, String adUnitId, final AdListener adListener, AdConfig adConfig, String adsPlacement) {
        this.context = context;

        logAdsEvent = new LogAdsEvent(context, AdNetwork.APPLOVIN, AdsType.BANNER, From.INAPP, adUnitId);
        MaxAdFormat adFormat = MaxAdFormat.BANNER;
        // A positive configured height overrides the format default. For example, height 90 with
        // size MEDIUM gives the MREC format at 90 dp.
        if (adConfig.getAdHeight() > 0) {
            adHeght = adConfig.getAdHeight();
        }

        // BANNER, MEDIUM and LARGER all map to the MREC format, with a default of 250 dp.
        // Any other size uses the banner format with 50 dp.
        if (adConfig.getAdSize() == AdSize.BANNER ||
                adConfig.getAdSize() == AdSize.MEDIUM ||
                adConfig.getAdSize() == AdSize.LARGER){
            adFormat = MaxAdFormat.MREC;

            if (adHeght <= 0) {
                adHeght = 250;
            }

        }else {
            if (adHeght <= 0) {
                adHeght = 50;
            }
        }
        // MaxAdView is created with a cast, so a context that is not an Activity throws
        // ClassCastException here.
        adView = new MaxAdView(adUnitId, adFormat, (Activity) context);

        if (adHeght > 0){
            // Width fills the parent and height is the dp value converted by Convert.dpToPx. These
            // are RelativeLayout params, set before the view has any parent.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Convert.dpToPx(context, adHeght));
            adView.setLayoutParams(relativeParams);
        }

        adView.setPlacement(adsPlacement);


        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

                logAdsEvent.logRequestSuccess();
            }

            // The callback's adUnitId parameter shadows the constructor's, so the error text and
            // adx_error event carry the id reported by the SDK.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (adListener != null) {
                    adListener.onAdError("APPLOVIN: error " + maxError.getMessage() + " - " + adUnitId);
                }
                logAdsEvent.logError(maxError.getCode());
                LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Banner","Applovin", adUnitId));
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                // Display is logged as an impression. Display failure, hide, expand and collapse
                // are left unhandled.
                logAdsEvent.logImpression();
                LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Banner","Applovin", adUnitId));
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                logAdsEvent.logClick();
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
            }
        });
    }


    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // The load event is logged after loadAd returns, before the listener reports any result.
        adView.loadAd();

        logAdsEvent.logLoad();
    }
}
