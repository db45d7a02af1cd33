/*
 * Keeps the older entry points of the native ad container working by passing each call on to
 * Native. setCustomAdview becomes setLayout, and a MonsterAdListener is wrapped in a
 * BaseAdListener, so the base class only ever sees its own listener type.
 */
package com.appsflyer.adx.ads;

import android.content.Context;

import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.MonsterAdListener;
import com.facebook.adx.ads.Native;
import com.facebook.adx.ads.view.BaseAdView;

/**
 * The native ad container of a placement under its older name, with the older listener and layout setter.
 */
public class MonsterNativeAdView extends Native {

    public MonsterNativeAdView(Context context) {
        super(context);
    }

    public MonsterNativeAdView(Context context, String placementName) {
        super(context, placementName);
    }

    public void setCustomAdview(BaseAdView view) {
        setLayout(view);
    }

    /**
     * Each call wraps the given listener in a new BaseAdListener and hands that wrapper to the
     * inherited setAdListener.
     */
    public void setAdListener(final MonsterAdListener listener) {
        setAdListener(new BaseAdListener() {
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
                // The error text is dropped here, because MonsterAdListener.onAdError takes no
                // argument.
                listener.onAdError();
            }
        });
    }
}
