/*
 * Shows a rewarded-video ad entry as a frame layout inflated from XML. The two-argument
 * constructor reads the ad unit id from the view's tag and a timeout from its content description,
 * then init passes the timeout to AppConfig and either hides the layout or starts loading the ad.
 * Once the ad loads, the layout becomes visible and a tap shows the ad. When the user is rewarded,
 * the layout hides again and the current time is stored in AppConfig.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.adx.commons.AppConfig;

public class RewardLayout extends FrameLayout {

    private String adUnitId;
    private int timeout;

    private MaxRewardedAd rewardedAd;

    private AppConfig appConfig;

    /**
     * This constructor leaves adUnitId, timeout and the ad unset and loads nothing; only the XML
     * constructor runs init.
     */
    public RewardLayout(Context context) {
        super(context);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adUnitId = (String) this.getTag();
        // The content description must hold a decimal integer; a missing or non-numeric value
        // makes parseInt throw NumberFormatException.
        timeout = Integer.parseInt((String) this.getContentDescription());
        init();
    }

    private void init(){
        appConfig = AppConfig.getInstance(this.getContext());
        appConfig.setTimeout(timeout);
        // When checkRewardDate reports true, the view is hidden and init returns before the ad is
        // created, so no load happens.
        if(appConfig.checkRewardDate()){
            this.setVisibility(GONE);
            return;
        }

        // The context must be an Activity, or this cast throws ClassCastException.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, (Activity) this.getContext());

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                setVisibility(VISIBLE);
                // The click listener is attached only after a load succeeds, so taps before that
                // do nothing.
                RewardLayout.this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rewardedAd.showAd();
                    }
                });
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                setVisibility(GONE);
                // Stores the reward time as epoch milliseconds from the system clock.
                appConfig.setRewardDate(System.currentTimeMillis());
                Toast.makeText(getContext(),"Thank you for viewing the ad, please close the app and reopen it to apply.", Toast.LENGTH_SHORT).show();
            }
        });
        // Loading starts only after the listener is set, so the load callbacks reach it.
        rewardedAd.loadAd();
    }
    
}
