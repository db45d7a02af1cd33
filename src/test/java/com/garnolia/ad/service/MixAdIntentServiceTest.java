/*
 * Checks that MixAdIntentService, started through startIfDue, fetches the mixed ad config from
 * requestUrl, keeps the unwrapped config, and is not started again straight after a fetch. A local
 * AdTestSupport.Server answers the request, and the test runs the service's onHandleIntent by hand
 * after catching the start intent.
 */
package com.garnolia.ad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.adx.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MixAdIntentServiceTest {

    @Test
    public void fetchesTheMixedAdConfigAtMostEveryTwelveHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The answer carries the config as a JSON string inside the ad_mix field, so getAdConfig
        // is expected to return that inner text with its escapes removed.
        String answer = "{\"ad_mix\":\"{\\\"ad_g_appid\\\":\\\"app_1\\\",\\\"ads\\\":[]}\"}";
        try (AdTestSupport.Server server = new AdTestSupport.Server(answer)) {
            MixAdIntentService.requestUrl = server.url() + "/mix";
            MixAdIntentService.startIfDue(app);
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(MixAdIntentService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildService(MixAdIntentService.class, intent).create().get().onHandleIntent(intent);

            assertTrue(server.requests.get(0).startsWith("/mix"));
            assertEquals("{\"ad_g_appid\":\"app_1\",\"ads\":[]}", MixAdIntentService.getAdConfig(app));
            assertEquals("app~1", app.getSharedPreferences("mix_ad_pref", 0).getString("ad_g_appid", null));

            // Called again right after a successful fetch, startIfDue must start nothing.
            MixAdIntentService.startIfDue(app);
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            // requestUrl is static, so it is cleared even when an assertion fails, which keeps
            // later tests off this closed server.
            MixAdIntentService.requestUrl = "";
        }
    }
}
