/*
 * Loads a native ad for the placement given in the "placement" extra and shows it over a dimmed
 * full-screen background. The ad is drawn into InterstitialAdViewLayout. Either the layout's close
 * button or an ad error finishes the activity, so a failed load does not leave an empty screen.
 * launch adds no extras, while NativeInterstitialWrapper builds its own intent that carries the
 * placement.
 */
package com.facebook.adx.ads.wrapper.native_ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.Native;
import com.facebook.adx.ads.view.InterstitialAdViewLayout;
import com.facebook.adx.commons.LogUtils;

public class NativeInterstitialActivity extends Activity {

    InterstitialAdViewLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the activity is started through launch, because launch puts no extras;
        // Native receives it unchanged.
        String placement = getIntent().getStringExtra("placement");
        layout = new InterstitialAdViewLayout(this);
        Native baseAdView = new Native(this, placement, layout);
        baseAdView.setErrorToBanner(false);
        baseAdView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseAdView.setAdListener(new BaseAdListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdError(String message) {
                LogUtils.log(message);
                finish();
            }
        });
        // #A6000000 has an alpha of 0xA6 (166 of 255), which gives black at about 65% opacity
        // around the ad.
        baseAdView.setBackgroundColor(Color.parseColor("#A6000000"));
        setContentView(baseAdView);
        // The request starts last, after the listener is set, so an error from this load reaches
        // onAdError.
        baseAdView.loadAd();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, NativeInterstitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
