package com.facebook.adx.ads;

public interface IntroAdListener {
    void onAdReady();

    void onTimeout();

    void onNext();

    void onAdClose();
}
