/* Stand-in for Google Mobile Ads (not served by any registry): no ad server here, so a load ends in a no-fill
 * failure on the main looper unless a test calls MobileAds.setFill(true); a filled ad reports shown, then closed. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = MobileAds.fills();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                // When filled, every registered listener gets its own new ad here, plus
                // onAdLoaded; Google's loader returns one ad per request.
                if (fill) {
                    if (builder.nativeListener != null) builder.nativeListener.onNativeAdLoaded(new NativeAd(builder.adUnitId));
                    if (builder.unifiedListener != null) builder.unifiedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.adUnitId));
                    if (builder.adListener != null) builder.adListener.onAdLoaded();
                } else if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(MobileAds.noFill());
                }
            }
        });
    }

    public static class Builder {
        final String adUnitId;
        NativeAd.OnNativeAdLoadedListener nativeListener;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unifiedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
