package com.facebook.adx.ads;

public interface MonsterAdListener {
    void onAdLoaded();

    void onAdError();

    void onAdClosed();

    void onAdOpened();
}
