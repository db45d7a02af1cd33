/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void disableAutoRefresh() {
    }

    public void loadAds() {
        loadAds(NativeAdBase.MediaCacheFlag.ALL);
    }

    public void loadAds(NativeAdBase.MediaCacheFlag flag) {
        final boolean fill = AudienceNetworkAds.fills();
        AudienceNetworkAds.post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                next = 0;
                if (fill) {
                    // A filled load always gives exactly count ads here, while Audience Network
                    // may return fewer than asked.
                    for (int i = 0; i < count; i++) {
                        NativeAd ad = new NativeAd(null, placementId);
                        ad.loaded = true;
                        ads.add(ad);
                    }
                    if (listener != null) listener.onAdsLoaded();
                } else if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) return null;
        return ads.get(next++ % ads.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
