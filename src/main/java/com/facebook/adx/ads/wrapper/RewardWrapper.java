package com.facebook.adx.ads.wrapper;

/**
 * Two calls for rewarded ads: one that loads, one that shows.
 */
public interface RewardWrapper {
    void onLoadAd();
    void onShowAd();
}
