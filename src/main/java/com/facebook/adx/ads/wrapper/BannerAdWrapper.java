package com.facebook.adx.ads.wrapper;

import android.view.View;

/**
 * One network's banner: the view to place and its load.
 */
public interface BannerAdWrapper {
    View getAdView();

    void loadAd();
}
