/*
 * Callbacks for a rewarded ad's load, display, click, video progress, reward and failure events.
 */
package com.facebook.adx.ads;

public interface OnRewardListener {
    void ononAdLoaded();
    void onAdDisplayed();
    void onAdHidden();
    void onAdClicked();
    void onRewardedVideoStarted();
    void onRewardedVideoCompleted();
    void onUserRewarded();
    void onAdLoadFailed();
    void onAdDisplayFailed();
}
