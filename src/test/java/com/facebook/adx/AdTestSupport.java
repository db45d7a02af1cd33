/*
 * Gives every Robolectric test the same fresh SDK state, a local HTTP server for the SDK to talk
 * to, and a way to wait for asynchronous work. Tests call reset() in their @Before method. They
 * open a Server in try-with-resources and call asSdkServer() on it, so the "sdk.server" system
 * property points at it only inside that block. waitFor() repeatedly drains the main looper,
 * because background loads post their results there. The Server records each request as "path
 * body" so tests can assert on what the SDK sent.
 */
package com.facebook.adx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.adx.commons.AppConfig;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.util.ReflectionHelpers;

/** Test support: fresh SDK state per test, a loopback server, and waiting on the main looper. */
public class AdTestSupport {

    /** Clears the SDK's singletons and the stand-ins' fill switches, as at a fresh start. */
    public static void reset() {
        // The field is set by reflection using its name, so renaming it in AppConfig breaks this
        // at run time, not at compile time.
        ReflectionHelpers.setStaticField(AppConfig.class, "sAppConfig", null);
        BaseAppLifecycle.lastTimeAds = 0;
        BaseAppLifecycle.isShowing = false;
        BaseAppLifecycle.fullscreen = null;
        BaseAppLifecycle.rewardedAd = null;
        MobileAds.setFill(false);
        AudienceNetworkAds.setFill(false);
        AppLovinSdk.setFill(false);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the 500 rounds runs the tasks already posted to the main looper, checks the
        // condition, then sleeps 10 ms so background threads can post. That gives roughly five
        // seconds plus the work time before the AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A server on 127.0.0.1 that answers every request with one body and keeps the request bodies. */
    public static class Server implements AutoCloseable {
        /**
         * The handler runs on the server's own thread while the test thread reads this list, so a
         * copy-on-write list is used.
         */
        public final List<String> requests = new CopyOnWriteArrayList<>();
        private final HttpServer server;

        public Server(final String answer) throws Exception {
            // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0
            // means the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads the whole request body in chunks of up to 4096 bytes until read reports no
                // more data.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                // An entry looks like "/log/ad type=click_ADX_BANNER&...". Tests match it with
                // startsWith on the path and contains on the body.
                requests.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
                byte[] out = answer.getBytes("UTF-8");
                // The length is the UTF-8 byte count of the answer, not its character count.
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
        }

        public String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        /** Points the SDK's requests (the "sdk.server" setting) here until close(). */
        public Server asSdkServer() {
            System.setProperty("sdk.server", url());
            return this;
        }

        @Override
        public void close() {
            // Points the property at a fixed loopback address instead of this stopped server. Any
            // earlier value of the property is not restored.
            System.setProperty("sdk.server", "http://127.0.0.1:9");
            // A delay of 0 stops at once, without waiting for exchanges still in progress.
            server.stop(0);
        }
    }
}
