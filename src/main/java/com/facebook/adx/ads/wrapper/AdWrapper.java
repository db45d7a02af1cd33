package com.facebook.adx.ads.wrapper;

/**
 * One network's interstitial.
 */
public interface AdWrapper {
    boolean isAdLoaded();

    void loadAd();

    void showAd();

    void onDestroy();
}
