/*
 * Checks the ad SDK's start as the Robolectric application runs it. Class setup clears the SDK's
 * static state and points it at a local server before the Application exists. The test then waits
 * for the stored config, the install log request, the lifecycle registration and the SDK's
 * initialization. Class teardown closes the server and puts back the saved Base. Because these
 * statics are shared with every other test in the same JVM, the order setup, test, teardown is
 * what keeps other tests unaffected.
 */
package com.camera.function.main.ui;

import static com.facebook.adx.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.adx.AdTestSupport;
import com.facebook.adx.Base;
import com.facebook.adx.BaseAppLifecycle;
import com.facebook.adx.commons.AppConfig;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The ad SDK's start from the app's own Application, CameraApplication.onCreate (Base.init). */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    /**
     * Answers every request with the JSON below and records each request line in arrival order;
     * the test reads entries 0 and 1 by index.
     */
    private static AdTestSupport.Server server;
    private static Base before;

    /** Runs before Robolectric creates the Application of the test: the start finds a fresh SDK and this server. */
    @BeforeClass
    public static void freshSdkAndServer() throws Exception {
        AdTestSupport.reset();
        // Keeps whatever Base an earlier test left, so teardown can restore it; clearing sBase
        // makes the app start build a new one.
        before = ReflectionHelpers.getStaticField(Base.class, "sBase");
        ReflectionHelpers.setStaticField(Base.class, "sBase", null);
        // Clearing the flag gives the last wait meaning: isInitialized turns true again only if
        // this start reaches the SDK's own initialization.
        ReflectionHelpers.setStaticField(AudienceNetworkAds.class, "initialized", false);
        // ad_fullscreen is "{}" here, and the test waits to read that same value back from
        // AppConfig as proof the fetched config was stored.
        server = new AdTestSupport.Server("{\"ad_fullscreen\":\"{}\",\"shortcut_v25\":\"off\"}").asSdkServer();
    }

    /** The later tests find the SDK as they would without this test, not this one with its fetched config. */
    @AfterClass
    public static void stopServerAndSdk() {
        server.close();
        ReflectionHelpers.setStaticField(Base.class, "sBase", before);
        AdTestSupport.reset();
    }

    @Test
    public void appStartRegistersTheLifecycleAdsFetchesTheConfigAndRunsToTheEnd() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CameraApplication);
        final AppConfig config = AppConfig.getInstance(app);
        // Polled because the fetch completes off the test thread; the key reads null until the
        // response is stored.
        waitFor(() -> "{}".equals(config.getString("ad_fullscreen", null)));
        // The config update must be the first request and the install log the second, so the start
        // keeps that order.
        assertTrue(server.requests.get(0).startsWith("/v1 ") && server.requests.get(0).contains("action=update_config"));
        waitFor(() -> server.requests.size() == 2);
        assertTrue(server.requests.get(1).startsWith("/log/install ") && server.requests.get(1).contains("action=log_install"));
        // install_time defaults to 0 when absent, so any positive value shows the start recorded
        // it.
        assertTrue(config.getLong("install_time", 0) > 0);

        // Reads the platform's private callback list by reflection; a count of exactly one
        // BaseAppLifecycle shows the start registered it once.
        List<Application.ActivityLifecycleCallbacks> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        int lifecycles = 0;
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            if (callback instanceof BaseAppLifecycle) lifecycles++;
        }
        assertEquals(1, lifecycles);
        // The start's last step: it ran through OneSignal, AppLovin and billing without an error.
        waitFor(() -> AudienceNetworkAds.isInitialized(app));
    }
}
