/*
 * Tests the AdManager placement layer. One test covers a banner through preloadAds, hasAd and
 * showAdWithListener; the other covers a rewarded video whose reward reaches the caller's
 * listener. setUp writes a config into the "mix_ad_pref" preferences and clears the manager's
 * instance, and tearDown clears it again so no manager carries over between tests. The MobileAds
 * fill switch decides whether a load succeeds.
 */
package com.garnolia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.adx.AdTestSupport;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        AdTestSupport.reset();
        AdManager.clearInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two placements, both admob: "banner" of type banner and "jl_video" of type reward.
        String mix = "{\"ad_g_appid\":\"0\",\"ad_priority_source\":\"admob\",\"ad_cache_f\":1,\"ads\":["
                + "{\"ad_place\":\"banner\",\"ad_source\":\"admob\",\"ad_type\":\"banner\",\"ad_pid\":\"ca-app-pub-1_2\"},"
                + "{\"ad_place\":\"jl_video\",\"ad_source\":\"admob\",\"ad_type\":\"reward\",\"ad_pid\":\"ca-app-pub-1_3\"}]}";
        // commit writes synchronously, so the config and time are stored before any manager is
        // created.
        activity.getSharedPreferences("mix_ad_pref", 0).edit().putString("ad_mix", mix)
                .putLong("last_req_times", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        AdManager.clearInstance();
    }

    @Test
    public void placementHasNoAdWithoutFillAndShowsTheBannerOnceFilled() {
        AdManager manager = AdManager.getInstance(activity.getApplicationContext());
        manager.preloadAds(activity, "banner");
        shadowOf(Looper.getMainLooper()).idle();
        // With fill off the preload yields no ad, so showing returns null and leaves the container
        // empty.
        assertFalse(manager.hasAd("banner"));
        FrameLayout container = new FrameLayout(activity);
        assertNull(manager.showAdWithListener(activity, "banner", null, container, null));

        // Turning fill on and preloading again fills the same placement.
        MobileAds.setFill(true);
        manager.preloadAds(activity, "banner");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.hasAd("banner"));
        AdBean shown = manager.showAdWithListener(activity, "banner", null, container, null);
        assertEquals("banner", shown.getType());
        // The shown banner's AdView is added as the container's first child.
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void rewardedVideoLoadsAndRewardsThroughTheCallersListener() {
        MobileAds.setFill(true);
        // A one-element array lets the anonymous listener add to the count.
        final int[] rewards = {0};
        AdBean bean = AdManager.getInstance(activity.getApplicationContext()).getRewardAd(activity, new RewardedVideoAdListener() {
            public void onRewardedVideoAdLoaded() {
            }

            public void onRewardedVideoAdOpened() {
            }

            public void onRewardedVideoStarted() {
            }

            public void onRewardedVideoAdClosed() {
            }

            public void onRewarded(RewardItem rewardItem) {
                rewards[0] += rewardItem.getAmount();
            }

            public void onRewardedVideoAdLeftApplication() {
            }

            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            public void onRewardedVideoCompleted() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The bean holds the loaded RewardedVideoAd. Showing it gives one reward of amount 1
        // through the listener passed to getRewardAd.
        RewardedVideoAd video = (RewardedVideoAd) bean.getAd();
        video.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rewards[0]);
        assertFalse("shown: the slot holds no loaded video", bean.check());
    }
}
