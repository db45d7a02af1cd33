/*
 * A listener whose five ad callbacks all do nothing, for callers that must pass a listener but
 * ignore events.
 */
package com.garnolia.ad;

public class EmptyAdListener implements AdBeanListener {

    @Override
    public void onAdClicked(AdBean ad) {

    }

    @Override
    public void onAdDismissed(AdBean ad) {

    }

    @Override
    public void onAdShown(AdBean ad) {

    }

    @Override
    public void onAdDisplayed(AdBean ad) {

    }

    @Override
    public void onAdImpression(AdBean ad) {

    }
}
