/*
 * Loads a native ad through AmazonAdLoader into a supplied BaseAdView and displays it as soon as
 * it arrives. loadAd stores the view and builds a loader for the unit id. On success it keeps the
 * AmazonAd, notifies the listener and calls showAd directly; on failure only the error is
 * reported. showAd relies on both fields set by loadAd: it stops the placeholder shimmer, makes
 * the view visible, renders the ad and wires a click handler.
 */
package com.appsflyer.adx.ads.wrapper;

import android.content.Context;
import android.view.View;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.monster.BaseAdView;
import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.AmazonAdLoader;

public class AmazonNativeWrapper extends NativeWrapper {
    private String unitId;
    private LogAdsEvent logAdsEvent;
    private BaseAdView adView;
    private AmazonAd amazonAd;

    public AmazonNativeWrapper(Context context, String id, AdListener listener) {
        super(context, id, listener);
        unitId = id;
    }

    @Override
    public void init() {

    }

    @Override
    public void loadAd(BaseAdView view) {
        // The view is kept in a field so the asynchronous success callback can render into it.
        adView = view;
        new AmazonAdLoader.Builder(getContext())
                .setOnLoadAmazonAdListener(new AmazonAdLoader.OnLoadAmazonAdListener() {
                    @Override
                    public void onLoadMonsterAdSuccess(AmazonAd ad) {
                        amazonAd = ad;
                        if (getAdListener() != null)
                            getAdListener().onAdLoaded();
                        // Display follows the load automatically, so callers do not call showAd
                        // after onAdLoaded.
                        showAd();
                    }

                    @Override
                    public void onLoadMonsterAdFail() {
                        if (getAdListener() != null)
                            getAdListener().onAdError();
                    }
                })
                .setPlacementId(getUnitId())
                .build()
                .loadAd(getUnitId());
    }

    @Override
    public void showAd() {
        // The placeholder may be absent, so the shimmer is stopped only when it exists.
        if (adView.placehoder != null) adView.placehoder.stopShimmer();
        adView.setVisibility(View.VISIBLE);
        adView.showAd(amazonAd);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap on the whole ad view goes to the ad's goShop with the wrapper's
                // context.
                amazonAd.goShop(getContext());
            }
        });
        // Opened is reported when the ad is displayed, not when it is clicked.
        if (getAdListener() != null) getAdListener().onAdOpened();
    }
}
