/* Stand-in for Unity Ads (not served by any registry): no ad server here, so a load ends in a no-fill failure on
 * the main looper unless a test calls UnityAds.setFill(true); a filled ad, once shown, reports start, then finish. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static final Set<String> ready = new HashSet<>();
    private static boolean fill;

    /** Stand-in only: a test switches loads to fill. */
    public static void setFill(boolean on) {
        fill = on;
    }

    public static boolean fills() {
        return fill;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void load(final String placementId, final IUnityAdsLoadListener loadListener) {
        final boolean fills = fill;
        post(new Runnable() {
            @Override
            public void run() {
                if (fills) {
                    // Only the load listener hears of a fill here, while Unity Ads also calls
                    // onUnityAdsReady on added listeners.
                    ready.add(placementId);
                    loadListener.onUnityAdsAdLoaded(placementId);
                } else {
                    loadListener.onUnityAdsFailedToLoad(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!ready.remove(placementId)) return;
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener l : new ArrayList<>(listeners)) l.onUnityAdsStart(placementId);
                // Every shown ad reports COMPLETED here, unlike Unity Ads, which reports SKIPPED
                // or ERROR when the viewer skips or playback fails.
                for (IUnityAdsListener l : new ArrayList<>(listeners)) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INTERNAL_ERROR, SHOW_ERROR
    }
}
