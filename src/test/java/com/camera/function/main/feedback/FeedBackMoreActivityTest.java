/*
 * Tests the feedback screen against a loopback HttpServer that records each request as its path, a
 * space and the body. An empty message sends nothing. A refused send keeps the text as a draft for
 * the next visit. A successful send clears the draft and adds the message to the list. A picture
 * is attached only to the message it was picked for. Replies are fetched when GetFeedBackService
 * is bound, and the tests wait on background work by polling and idling the main looper.
 */
package com.camera.function.main.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galaxys.camera4k.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FeedBackMoreActivityTest {
    /**
     * A new server is started before each test and stopped after it, so requests recorded by one
     * test never show up in another.
     */
    private HttpServer server;
    private final List<String> posted = new CopyOnWriteArrayList<>();
    /**
     * The status for non-reply posts is volatile because the test thread changes it while the
     * server thread reads it.
     */
    private volatile int postStatus = 200;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The whole request body is read before replying, so the full JSON that was sent is stored
        // as one string after the path.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String path = exchange.getRequestURI().getPath();
            posted.add(path + " " + body.toString("UTF-8"));
            // Requests to reply.php always get a 200 and a one-element JSON array of replies.
            // Every other path gets "ok" with the status currently held in postStatus.
            byte[] out = (path.endsWith("reply.php") ? "[{\"content\":\"Fixed in the next version\",\"time\":1700000000000}]" : "ok").getBytes("UTF-8");
            exchange.sendResponseHeaders(path.endsWith("reply.php") ? 200 : postStatus, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The feedback.server system property is set to the loopback server's base URL, and the
        // posts below are expected to arrive there. It is cleared in tearDown.
        System.setProperty("feedback.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("feedback.server");
        server.stop(0);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls for up to 500 rounds of 10 ms, about 5 seconds. The main looper is idled each
        // round so that results posted back from background threads get delivered. If the
        // condition never becomes true, the assertion afterwards fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Writes an 8 by 8 PNG into the cache folder and returns its file URI, to be handed back as
     * the result of the picker.
     */
    private static String pickedImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    @Test
    public void sendWithEmptyTextShowsNoSendingDialog() {
        FeedBackMoreActivity activity = Robolectric.buildActivity(FeedBackMoreActivity.class).setup().get();
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either no dialog was ever created or none is showing. Both are accepted, since a stale
        // dialog from earlier code would still be returned here.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(posted.isEmpty());
    }

    @Test
    public void sendsMessageKeepsDraftAndShowsPolledReplies() throws Exception {
        // First try: the server refuses, so the text stays as a draft for the next visit.
        postStatus = 500;
        // The first visit sees a 500, so the send fails and the text should be written to the
        // content_cache pref.
        ActivityController<FeedBackMoreActivity> first = Robolectric.buildActivity(FeedBackMoreActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.feedback_et_message)).setText("The timer beeps twice");
        first.get().findViewById(R.id.feedback_btn_submit).performClick();
        // The test waits for both the request to reach the server and the draft to be stored. Only
        // then is the screen torn down, so the draft is saved before the next visit reads it.
        waitFor(() -> posted.size() == 1 && !RuntimeEnvironment.getApplication().getSharedPreferences("cache", 0).getString("content_cache", "").isEmpty());
        first.pause().stop().destroy();

        postStatus = 200;
        ActivityController<FeedBackMoreActivity> controller = Robolectric.buildActivity(FeedBackMoreActivity.class).setup();
        FeedBackMoreActivity activity = controller.get();
        EditText message = (EditText) activity.findViewById(R.id.feedback_et_message);
        // The second screen shows the draft as its starting text, loaded from the pref the failed
        // send wrote.
        assertEquals("The timer beeps twice", message.getText().toString());

        ((EditText) activity.findViewById(R.id.feedback_et_address)).setText("me@example.org");
        activity.findViewById(R.id.feedback_rl_addimage).performClick();
        // Tapping "add image" starts a pick activity for a result. The same intent is then
        // answered with RESULT_OK and the file URI, as a gallery would answer.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(pickedImage())));
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        ListView list = (ListView) activity.findViewById(R.id.feedback_lv_message);
        // One item in the list marks a successful send. It is the signal that the POST at index 1
        // has arrived and that the screen has updated.
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Index 0 is the refused post from the first visit. The body is everything after the first
        // space, which is safe here because the path contains no spaces.
        JSONObject sent = new JSONObject(posted.get(1).substring(posted.get(1).indexOf(' ') + 1));
        assertTrue(posted.get(1).startsWith("/web_feedback_wallpaper/feedback/insertdb_back.php"));
        assertEquals("The timer beeps twice", sent.getString("content"));
        assertEquals("me@example.org", sent.getString("email"));
        assertFalse(sent.getString("image").isEmpty());
        assertEquals("", message.getText().toString());
        // After a successful send, the draft pref is reset to an empty string rather than removed,
        // so the lookup with a null default still returns "".
        assertEquals("", activity.getSharedPreferences("cache", 0).getString("content_cache", null));

        // The reply service, bound while the screen is shown, polls the server and the reply joins the list.
        GetFeedBackService service = Robolectric.buildService(GetFeedBackService.class).create().get();
        // The long poll interval means only the first poll, made right after binding, runs within
        // the wait below.
        service.pollInterval = 60000;
        // The service is bound by hand, since no real screen binds it here. Unbinding afterwards
        // stops further polling.
        service.onBind(new Intent());
        waitFor(() -> list.getAdapter().getCount() == 2);
        service.onUnbind(new Intent());
        assertEquals("Fixed in the next version", ((FeedBackMessage) list.getAdapter().getItem(0)).getContent());
        // The reply's time value is stored as the latest reply time, which is how a later poll can
        // tell which replies are new.
        assertEquals(1700000000000L, activity.getSharedPreferences("cache", 0).getLong("time", 0));
        assertTrue(posted.get(2).startsWith("/web_feedback_wallpaper/feedback/reply.php"));
    }

    @Test
    public void aPictureIsSentOnlyWithTheMessageItWasAttachedTo() throws Exception {
        // The user attaches a picture, sends "one", then sends "two" with no picture.
        FeedBackMoreActivity activity = Robolectric.buildActivity(FeedBackMoreActivity.class).setup().get();
        EditText message = (EditText) activity.findViewById(R.id.feedback_et_message);
        ListView list = (ListView) activity.findViewById(R.id.feedback_lv_message);
        // The picture is picked before "one" is typed, so it belongs to the first send only.
        activity.findViewById(R.id.feedback_rl_addimage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(pickedImage())));
        message.setText("one");
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        message.setText("two");
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);

        // With the default 200 status both sends succeed, so index 0 is "one" and index 1 is
        // "two".
        JSONObject first = new JSONObject(posted.get(0).substring(posted.get(0).indexOf(' ') + 1));
        JSONObject second = new JSONObject(posted.get(1).substring(posted.get(1).indexOf(' ') + 1));
        assertFalse(first.optString("image").isEmpty());
        assertEquals("two", second.getString("content"));
        // optString returns "" for a missing key as well as for an empty one. This passes whether
        // the second post leaves out image and screenshot or sends them empty.
        assertEquals("", second.optString("image"));
        assertEquals("", second.optString("screenshot"));
    }
}
