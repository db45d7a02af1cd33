package com.facebook.adx.ads.view;

/**
 * A template that paints a gradient behind the ad once it is filled.
 */
public interface GradientBackground {
    void setBackgroundGradient(int width, int height);
}
