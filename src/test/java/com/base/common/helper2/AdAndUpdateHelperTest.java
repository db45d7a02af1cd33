/*
 * Drives AdAndUpdateHelper against AdTestSupport and a local HTTP server. Each test starts with
 * the ad layer and the AdManager singleton reset. A cached ad config in the "mix_ad_pref"
 * preferences describes one banner for the "chaye3" place and is stamped with the current time
 * under last_req_times. The first test checks three things: the ad dialog only shows once an ad
 * has been loaded, closing it broadcasts "ad_close", and closing it records a request time for the
 * "edit" tag. The second test checks that the remote config is copied into default preferences,
 * turned into a prompt to move to another app, and not fetched again on a second call.
 */
package com.base.common.helper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.adx.AdTestSupport;
import com.galaxys.camera4k.R;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.google.android.gms.ads.MobileAds;
import com.lzy.okgo.OkGo;
import java.util.ArrayList;
import java.util.List;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdAndUpdateHelperTest {
    private Activity activity;
    /**
     * The default preferences of the activity, where the helper writes what it records and what it
     * fetches.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Both resets run before the activity is built. Otherwise an AdManager left from an
        // earlier test with a loaded ad could decide the first assertion.
        AdTestSupport.reset();
        AdManager.clearInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The config is written with commit, which writes synchronously, so it is stored before
        // the helper reads it.
        String mix = "{\"ad_g_appid\":\"0\",\"ad_priority_source\":\"admob\",\"ad_cache_f\":1,\"ads\":["
                + "{\"ad_place\":\"chaye3\",\"ad_source\":\"admob\",\"ad_type\":\"banner\",\"ad_pid\":\"ca-app-pub-1_2\"}]}";
        activity.getSharedPreferences("mix_ad_pref", 0).edit().putString("ad_mix", mix)
                .putLong("last_req_times", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        AdManager.clearInstance();
        // Puts back a plain OkGo client, because the second test rewires the process-wide OkGo
        // client to the local server.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
    }

    @Test
    public void adDialogShowsOnlyAFilledAdAndClosingItPreparesTheNext() {
        // No ad has been filled yet, so the helper returns null. The latest dialog exists but is
        // not showing.
        assertNull(AdAndUpdateHelper.showAdDialog(activity, "chaye3", "edit"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Makes MobileAds fill requests, preloads the place, then idles the main looper so the
        // load callbacks have run before showAdDialog looks for a ready ad.
        MobileAds.setFill(true);
        AdManager.getInstance(activity.getApplicationContext()).preloadAds(activity, "chaye3");
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> got = new ArrayList<String>();
        // Registered before the dialog is shown so the close broadcast cannot be missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("ad_close"));

        AdBean ad = AdAndUpdateHelper.showAdDialog(activity, "chaye3", "edit");
        assertNotNull(ad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ad view is placed in ad_layout as its only child.
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.ad_layout)).getChildCount());

        dialog.findViewById(R.id.close).performClick();
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // receiver's list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[ad_close]", got.toString());
        // The "edit" tag passed to showAdDialog becomes part of the preference key
        // ad_request_edit_time.
        assertTrue(prefs.contains("ad_request_edit_time"));
    }

    @Test
    public void remoteConfigIsStoredAndPromptsToMoveToTheNamedApp() throws Exception {
        // All values are JSON strings. transfer_t_pkgname names the app the prompt moves the user
        // to, and transfer_msg is the prompt's text.
        String config = "{\"transfer_s_pkgname\":\"com.galaxys.camera4k\",\"transfer_t_pkgname\":\"com.galaxys.camera4kx\","
                + "\"transfer_msg\":\"Try our new camera\",\"ad_interval_sec\":\"30\",\"fb_show_interval_times\":\"3\","
                + "\"iab_pop_interval_hour\":\"12\"}";
        try (AdTestSupport.Server server = new AdTestSupport.Server(config)) {
            // The config address is hidden in the code: every request is sent to this machine.
            final HttpUrl local = HttpUrl.parse(server.url() + "/config");
            // Every request OkGo makes is redirected to the local "/config" path, whatever address
            // the helper asks for.
            OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(
                    chain -> chain.proceed(chain.request().newBuilder().url(local).build())).build());

            AdAndUpdateHelper.fetchConfigAndPromptUpdate(activity);
            // The fetch completes asynchronously, so the test polls until a dialog appears instead
            // of idling once.
            AdTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("3", prefs.getString("fb_show_interval_times", null));
            assertEquals("12", prefs.getString("iab_pop_interval_hour", null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Try our new camera", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

            dialog.findViewById(R.id.update).performClick();
            assertFalse(dialog.isShowing());
            // The update button opens the store page for the target package, not the source one.
            assertEquals("market://details?id=com.galaxys.camera4kx",
                    shadowOf(activity).getNextStartedActivity().getDataString());

            // A second call straight after must not reach the server. server.requests counts every
            // request the server has received.
            AdAndUpdateHelper.fetchConfigAndPromptUpdate(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("fetched once a day", 1, server.requests.size());
        }
    }
}
