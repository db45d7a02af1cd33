/*
 * Runs FileDownloader against a JDK HttpServer on a free loopback port that serves three paths.
 * One is a good zip, one is a zip whose only entry climbs out of the target folder, and one is an
 * empty 404. The download helper resets outcome, starts a download for group "filters" and flag
 * "pack", then polls the main looper until the callback fires. The tests check that a good zip is
 * unpacked in place, the zip file is removed, and the group and flag are broadcast locally. They
 * also check that a 404 and an escaping entry both end in onError with nothing written outside the
 * folder.
 */
package com.base.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * Gives every test fresh folders, deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    /** What the caller is told: "ok:group:flag", "error" or null while waiting. */
    private String outcome;
    /**
     * Each callback overwrites outcome, so only the last report of a download is kept.
     */
    private final FileDownloader.DownloadCallback callback = new FileDownloader.DownloadCallback() {
        @Override public void onStart() {}
        @Override public void onSuccess(String urlGroupName, String flag) { outcome = "ok:" + urlGroupName + ":" + flag; }
        @Override public void onError() { outcome = "error"; }
    };

    /**
     * Builds a one-entry zip in memory. The entry name is written as given, so "../outside.txt"
     * keeps its parent step.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private void serve(String path, final int code, final byte[] body) {
        server.createContext(path, exchange -> {
            // A length of -1 tells HttpServer there is no body, which the empty 404 needs. A
            // length of 0 would instead mean a chunked body.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/filters.zip", 200, zip("lut/one.txt", "lut"));
        serve("/escape.zip", 200, zip("../outside.txt", "x"));
        serve("/missing.zip", 404, new byte[0]);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void download(String path, File dir) throws InterruptedException {
        outcome = null;
        Context context = RuntimeEnvironment.getApplication();
        // "filters" and "pack" are the group and flag the callback and the broadcast must echo.
        // The first test also expects the downloaded file to have been pack.zip in the target
        // folder.
        FileDownloader.getInstance(context).download(base + path, dir.getAbsolutePath(), callback, "filters", "pack");
        // Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // callbacks posted there run, and the loop stops as soon as outcome is set.
        for (int i = 0; i < 500 && outcome == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void zipFromServerIsUnpackedAndAnnounced() throws Exception {
        // A one-element array, so the anonymous receiver can hand the intent back to the test.
        final Intent[] received = new Intent[1];
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { received[0] = intent; }
        }, new IntentFilter("all_download_successful"));
        File dir = tmp.newFolder("filters");

        download("/filters.zip", dir);

        assertEquals("ok:filters:pack", outcome);
        assertEquals("lut", new String(Files.readAllBytes(new File(dir, "lut/one.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse("the zip is removed", new File(dir, "pack.zip").exists());
        assertEquals("filters", received[0].getStringExtra("urlGroupName"));
        assertEquals("pack", received[0].getStringExtra("flag"));
    }

    @Test
    public void failedDownloadAndEscapingEntryReachTheCaller() throws Exception {
        // The target is nested one level down, so its parent folder can be checked for the escaped
        // file.
        File dir = tmp.newFolder("a", "filters");
        download("/missing.zip", dir);
        assertEquals("error", outcome);

        // The same folder is reused; download clears outcome first, so the second "error" is a
        // fresh report.
        download("/escape.zip", dir);
        assertEquals("error", outcome);
        assertFalse("nothing is written outside the folder", new File(dir.getParentFile(), "outside.txt").exists());
        // The target folder is still there after the failed unpack.
        assertTrue(dir.isDirectory());
    }
}
