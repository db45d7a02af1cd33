/*
 * Loads one interstitial ad as soon as the view is inflated from a layout, shows it once loading
 * finishes, and hides itself with GONE. The tag supplies the placement id, and the content
 * description supplies an optional count that can switch the ad off.
 */
package com.appsflyer.adx.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.adx.ads.MonsterAdListener;
import com.facebook.adx.ads.MonsterInterstitialAd;

public class ShowFullScreenNoLoad extends View {

    public ShowFullScreenNoLoad(Context context) {
        super(context);
    }

    public ShowFullScreenNoLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        String placementId = (String) getTag();
        String adsCount = (String) getContentDescription();

        // A content description of "0" or "-1" shows nothing, while "2" shows an ad. A non-numeric
        // value makes parseInt throw during inflation. With no count the ad always loads, using
        // the tag as placement, or null when no tag is set.
        if (adsCount != null) {
            if (Integer.parseInt(adsCount) > 0) {
                showFullScreen(context, placementId);
            }
        } else if (placementId != null) {
            showFullScreen(context, placementId);
        } else {
            showFullScreen(context, null);
        }

        setVisibility(GONE);
    }

    private void showFullScreen(Context context, String placementId) {
        final MonsterInterstitialAd monsterInterstitialAd = new MonsterInterstitialAd(context, placementId);

        monsterInterstitialAd.setMonsterAdListener(new MonsterAdListener() {
            @Override
            public void onAdError() {

            }

            @Override
            public void onAdLoaded() {
                // The ad is shown from the load callback, so nothing appears if loading fails;
                // error, open and close events are ignored.
                monsterInterstitialAd.showAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }
        });

        monsterInterstitialAd.loadAd();
    }
}
