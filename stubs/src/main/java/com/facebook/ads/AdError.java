/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
