package com.facebook.adx.ads;

import android.content.Context;

/**
 * The interstitial of a placement under its older name, with the older listener.
 */
public class MonsterInterstitialAd extends Interstitial {

    public MonsterInterstitialAd(Context context, String placementName) {
        super(context, placementName);
    }

    public void setMonsterAdListener(final MonsterAdListener listener) {
        setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdError(String error) {
                listener.onAdError();
            }
        });
    }
}
