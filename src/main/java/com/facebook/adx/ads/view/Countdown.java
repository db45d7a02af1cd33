package com.facebook.adx.ads.view;

/**
 * A template that counts down before its close control works.
 */
public interface Countdown {
    void startCountdown();
}
