/* Stand-in for Unity Ads (not served by any registry): no ad server here, so a load ends in a no-fill failure on
 * the main looper unless a test calls UnityAds.setFill(true); a filled ad, once shown, reports start, then finish. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    private final String placementId;
    private IListener listener;

    /**
     * The size argument is ignored here, unlike Unity Ads, whose banner uses it for its layout.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = UnityAds.fills();
        UnityAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fill) listener.onBannerLoaded(BannerView.this);
                else listener.onBannerFailedToLoad(BannerView.this, new BannerErrorInfo("No fill"));
            }
        });
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }
}
