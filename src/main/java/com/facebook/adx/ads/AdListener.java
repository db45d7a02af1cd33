package com.facebook.adx.ads;

/**
 * What a network wrapper reports to the container that made it (Interstitial, Banner, Native).
 */
public interface AdListener {
    void onAdOpened();

    void onAdClosed();

    void onAdLoaded();

    void onAdError(String error);
}
