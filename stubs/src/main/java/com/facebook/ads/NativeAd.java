/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Does nothing here; Audience Network wires clicks and impression tracking to these views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
    }
}
