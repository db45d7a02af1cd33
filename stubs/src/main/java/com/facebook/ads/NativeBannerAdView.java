/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Template render: a view with the ad's headline. */
public class NativeBannerAdView {
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        // Headline only, where Audience Network's template also draws icon and button.
        TextView view = new TextView(context);
        view.setText(nativeBannerAd.getAdHeadline());
        return view;
    }

    public enum Type {
        HEIGHT_50, HEIGHT_100, HEIGHT_120
    }
}
