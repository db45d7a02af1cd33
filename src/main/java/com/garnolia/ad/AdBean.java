/*
 * Holds one ad slot: its source, placement id, placement name, type and a load state that goes
 * "none" to "loading" to "suc" or "fail". A load timestamp marks an ad as expired after 30
 * minutes. An optional delegate and listener are shared, and the listener is pushed down to the
 * delegate. The base methods only log or return empty results; subclasses do the loading.
 * AdBuilder checks the collected settings and picks the subclass from the source string.
 */
package com.garnolia.ad;

import android.content.Context;
import android.text.TextUtils;

import com.garnolia.ad.log.DebugLog;

public class AdBean {

    String source = "fb";
    String placementId;
    String placement = "Boost";
    protected String type = "interstitial";
    //none -> loading -> fail / suc
    protected String state = "none";

    long showTime = -1;

    /**
     * Milliseconds since epoch of the last successful load; -1 until then, which isExpired counts
     * as expired.
     */
    private long loadedTime = -1;

    protected AdBean delegate;

    protected AdBeanListener listener;

    public boolean unify = true;

    public void update(Context context) {
        DebugLog.log("AdBean", "updateAd " + toString());
    }

    public void setDelegate(AdBean delegate) {
        this.delegate = delegate;
    }

    /**
     * The delegate gets the listener before this object keeps it, so events raised by the delegate
     * reach the same listener. A delegate set after this call does not receive it.
     */
    public void setListener(AdBeanListener listener) {
        if (delegate != null)
            delegate.setListener(listener);

        this.listener = listener;
    }

    public boolean check() {
        DebugLog.log("AdBean", "checkAd " + toString());
        return false;
    }

    protected boolean isExpired(Context context) {
        // Expired when never loaded, or when loaded more than 30*60*1000 = 1,800,000 ms ago; for
        // example, loaded 31 minutes ago gives 1,860,000 > 1,800,000, so it is expired. The
        // context argument is not read.
        return loadedTime < 0 || System.currentTimeMillis() - loadedTime > 30 * 60 * 1000;
    }

    public Object getAd() {
        DebugLog.log("AdBean", "getAd " + toString());
        return null;
    }

    /**
     * Each successful load restarts the 30-minute expiry window from now.
     */
    public void onAdLoaded() {
        state = "suc";
        DebugLog.log("AdBean", "onAdLoadSuc " + toString());
        loadedTime = System.currentTimeMillis();

        if (TextUtils.equals(placement, "setting") || TextUtils.equals(placement, "edit_mode")) {
            long nowTime = System.currentTimeMillis();
            if (showTime > 0) {
                long t = (nowTime - showTime) / 1000;

            }
        }
    }

    public void destroy() {
        DebugLog.log("AdBean", "destroy " + toString());
        // Only the listener is dropped; state and loadedTime are kept.
        listener = null;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return " place:" + placement + " source:" + source + " Type:" + type
                + " unify:" + unify;
    }

    protected static class AdBuilder {
        String source, placement, type;
        String placementId;
        boolean unify;

        public AdBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * Returns null when source, placementId, placement or type is null or empty, or when
         * placementId is "0", so callers must handle null. Source "admob" gives a RewardAd; any
         * other source, such as "fb", gives a FacebookAd.
         */
        AdBean build() {
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(placementId)
                    || TextUtils.isEmpty(placement) || TextUtils.isEmpty(type)
                    || TextUtils.equals(placementId, "0")) {
                return null;
            }

            AdBean ad;
            if (TextUtils.equals(source, "admob")) {
                ad = new RewardAd();
            } else {
                ad = new FacebookAd();
            }

            ad.placementId = this.placementId;
            ad.source = source;
            ad.placement = placement;
            ad.type = type;
            ad.unify = unify;

            return ad;
        }

        public AdBuilder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public AdBuilder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public AdBuilder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
