/*
 * Runs the filter-effect store through the broadcast that its unlock dialog's "Watch video" button
 * sends, with a rewarded-video ad configured but nothing to show. The test checks that the store
 * first waits for the video and then gives up. After giving up, no filter group is unlocked and
 * the screen stays open.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.adx.AdTestSupport;
import com.garnolia.ad.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterEffectShopActivityTest {

    @After
    public void tearDown() {
        // AdManager is a singleton that outlives a test, so it is cleared after each test to keep
        // its state from leaking into the next one.
        AdManager.clearInstance();
    }

    @Test
    public void watchVideoWaitsForTheVideoAndWithoutFillUnlocksNothing() {
        AdTestSupport.reset();
        AdManager.clearInstance();
        FilterEffectShopActivity shop = Robolectric.buildActivity(FilterEffectShopActivity.class).setup().get();
        // The ad config is written with commit() so it is on disk before the broadcasts below are
        // handled. It holds a single reward-type placement named jl_video, and last_req_times is
        // stamped with the current time.
        shop.getSharedPreferences("mix_ad_pref", 0).edit().putString("ad_mix", "{\"ad_g_appid\":\"0\",\"ad_cache_f\":1,\"ads\":["
                + "{\"ad_place\":\"jl_video\",\"ad_source\":\"admob\",\"ad_type\":\"reward\",\"ad_pid\":\"ca-app-pub-1_3\"}]}")
                .putLong("last_req_times", System.currentTimeMillis()).commit();

        // what the unlock dialog's "Watch video" sends, twice, for the first group
        FilterEffectShopActivity.currentFilterKey = "filter_1";
        LocalBroadcastManager.getInstance(shop).sendBroadcast(new Intent("show_filter_rewarded_video_ad"));
        LocalBroadcastManager.getInstance(shop).sendBroadcast(new Intent("show_filter_rewarded_video_ad"));
        // Only one main-looper task is run, so the state is caught in the middle: the store has
        // started waiting for a video and has not yet heard that none is available.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue("waits for the video to load", FilterEffectShopActivity.isShowingAd);

        // Running the rest of the queued work lets the no-fill outcome arrive. The flag must then
        // drop, the unlock_filter_1 pref must stay unset, and the activity must not finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no fill: stops waiting", FilterEffectShopActivity.isShowingAd);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(shop).getBoolean("unlock_filter_1", false));
        assertFalse(shop.isFinishing());
    }
}
