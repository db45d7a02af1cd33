/*
 * RewardAd calls onAdShown when an AdMob ad opens and onAdDismissed when it closes, and passes on
 * clicks and impressions.
 */
package com.garnolia.ad;

/**
 * Callbacks an ad bean passes on to its owner; each gets the bean that fired it.
 */
public interface AdBeanListener {

    void onAdClicked(AdBean ad);

    void onAdDismissed(AdBean ad);

    void onAdShown(AdBean ad);

    void onAdDisplayed(AdBean ad);

    void onAdImpression(AdBean ad);

}
