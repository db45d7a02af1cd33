/*
 * Shows a full-screen native ad on a white background. launch starts the activity in a new task.
 * onCreate builds a MonsterNativeAdView with the InterstitialAdViewLayout, attaches a listener and
 * then starts loading. Of the listener callbacks, only the error callback does anything.
 */
package com.appsflyer.adx.ads.wrapper.native_ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.appsflyer.adx.ads.MonsterAdListener;
import com.appsflyer.adx.ads.MonsterNativeAdView;
import com.appsflyer.adx.ads.monster.InterstitialAdViewLayout;

public class NativeInterstitialActivity extends Activity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, NativeInterstitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MonsterNativeAdView monsterNativeAdView = new MonsterNativeAdView(this);
        monsterNativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The interstitial layout replaces the ad view's default arrangement for this full-screen
        // form.
        monsterNativeAdView.setCustomAdview(new InterstitialAdViewLayout(this));
        monsterNativeAdView.setAdListener(new MonsterAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdError() {
                Log.wtf("NativeInterstitialActivity", "onAdError");
                // If the load fails, the activity closes itself, so the user is not left looking
                // at an empty white screen.
                finish();
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }
        });
        monsterNativeAdView.setBackgroundColor(Color.WHITE);
        setContentView(monsterNativeAdView);
        // The listener is set before loading starts, so an early error is still reported.
        monsterNativeAdView.loadAd();
    }

}
