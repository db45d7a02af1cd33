package com.camera.function.main.ui;

import static com.camera.function.main.ui.CameraTestSupport.startCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.camera.function.main.effect.DownloadStickerAdapter;
import com.camera.function.main.effect.EffectAdapter;
import com.camera.function.main.effect.EffectAdapter2;
import com.camera.function.main.effect.EffectAdapter3;
import com.camera.function.main.effect.EffectAdapter4;
import com.camera.function.main.effect.OnlineEffectAdapter;
import com.camera.function.main.effect.OnlineEffectAdapter2;
import com.camera.function.main.effect.OnlineEffectAdapter3;
import com.camera.function.main.effect.OnlineEffectAdapter4;
import com.camera.function.main.billing.PrimeActivity;
import com.camera.function.main.effect.resource.EffectPaths;
import com.camera.function.main.sticker.Sticker;
import com.camera.function.main.sticker.StickerView;
import com.camera.function.main.util.ResourceUpdater;
import com.facebook.adx.AdTestSupport;
import com.galaxys.camera4k.R;
import com.garnolia.ad.AdManager;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The camera screen's effect and sticker jobs: tab bar, catalogs, downloads, stickers, rewarded unlock, faces. */
@RunWith(RobolectricTestRunner.class)
public class EffectJobsTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
        AdManager.clearInstance();
        // Receivers of earlier tests' screens stay in the static LocalBroadcastManager otherwise.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("resource.server");
        ResourceUpdater.glassesUsUrls.clear();
        AdTestSupport.reset();
        AdManager.clearInstance();
    }

    /** A zip holding one small PNG under folder/. */
    private static byte[] pack(String folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2196F3);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(folder + "/1.png"));
        zip.write(png.toByteArray());
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private void serve(String path, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The row at a position of a list, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView tabs(CameraPreviewActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.sticker_tab_list);
    }

    private static RecyclerView panel(CameraPreviewActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.sticker_list);
    }

    private static CameraPreviewActivity openPanel() {
        CameraPreviewActivity activity = startCamera();
        activity.findViewById(R.id.ib_sticker).performClick();
        return activity;
    }

    @Test
    public void eachTabPutsItsCatalogOnThePanelAndThePrimeTabStaysLockedWhileUnpaid() {
        CameraPreviewActivity activity = openPanel();
        assertEquals(View.VISIBLE, tabs(activity).getVisibility());
        assertTrue(panel(activity).getAdapter() instanceof EffectAdapter4);
        Class<?>[] catalogs = {OnlineEffectAdapter4.class, EffectAdapter4.class, null, EffectAdapter2.class,
                EffectAdapter3.class, OnlineEffectAdapter.class, OnlineEffectAdapter3.class, EffectAdapter.class,
                DownloadStickerAdapter.class};
        for (int tab = 0; tab < catalogs.length; tab++) {
            if (tab == 2) continue;
            row(tabs(activity), tab).performClick();
            assertEquals(catalogs[tab], panel(activity).getAdapter().getClass());
        }

        row(tabs(activity), 2).performClick();
        assertEquals(DownloadStickerAdapter.class, panel(activity).getAdapter().getClass());
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PrimeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_mix_camera_sticker_buy_key_1", true).apply();
        row(tabs(activity), 2).performClick();
        assertEquals(OnlineEffectAdapter2.class, panel(activity).getAdapter().getClass());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sticker_tab_click_index", -1));
    }

    @Test
    public void aDownloadedEffectRowReusedForAPlaceholderNoLongerPicksThatEffect() throws Exception {
        CameraPreviewActivity activity = openPanel();
        File downloaded = new File(EffectPaths.getOnlineEffectDir(), "a");
        downloaded.mkdirs();
        new File(EffectPaths.getOnlineEffectDir(), "null").mkdirs();
        try (OutputStream out = new java.io.FileOutputStream(new File(downloaded, "1.png"))) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        row(tabs(activity), 0).performClick();
        RecyclerView.Adapter adapter = panel(activity).getAdapter();
        java.util.List<String> names = Arrays.asList(new File(EffectPaths.getOnlineEffectDir()).list());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(panel(activity), 0);
        adapter.onBindViewHolder(holder, 1 + names.indexOf("a"));
        adapter.onBindViewHolder(holder, 1 + names.indexOf("null"));
        holder.itemView.performClick();
        assertEquals(0, activity.getStickerView().getBank().size());
    }

    @Test
    public void pickedEffectGoesOnThePreviewWhereItMovesScalesAndIsDeleted() {
        CameraPreviewActivity activity = openPanel();
        ShadowLooper.idleMainLooper();
        View item = panel(activity).findViewHolderForAdapterPosition(0).itemView;
        CameraTestSupport.touch(item, MotionEvent.ACTION_DOWN, 5, 5);
        CameraTestSupport.touch(item, MotionEvent.ACTION_UP, 5, 5);
        ShadowLooper.idleMainLooper();
        assertTrue(panel(activity).getAdapter() instanceof EffectAdapter4);
        StickerView stickers = activity.getStickerView();
        assertEquals(1, stickers.getBank().size());
        Sticker sticker = stickers.getBank().get(1);

        RectF before = new RectF(sticker.frame);
        drag(stickers, before.centerX(), before.centerY(), 30, 40);
        assertEquals(before.left + 30, sticker.frame.left, 0.5f);
        assertEquals(before.top + 40, sticker.frame.top, 0.5f);

        float[] matrix = new float[9];
        sticker.matrix.getValues(matrix);
        drag(stickers, sticker.rotateRect.centerX(), sticker.rotateRect.centerY(), -40, 60);
        float[] turned = new float[9];
        sticker.matrix.getValues(turned);
        assertFalse(Arrays.equals(matrix, turned));

        stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sticker.deleteRect.centerX(), sticker.deleteRect.centerY(), 0));
        assertEquals(0, stickers.getBank().size());
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void catalogItemDownloadsFromTheServerUnpacksAndIsSelectedAndWithoutNetworkThePanelSaysSo() throws Exception {
        serve("/glasses_1.zip", pack("glasses_1"));
        ResourceUpdater.glassesUsUrls.addAll(Arrays.asList(base + "/glasses_1.zip", base + "/glasses_2.zip"));
        final CameraPreviewActivity activity = openPanel();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        row(tabs(activity), 5).performClick();
        row(panel(activity), 0).performClick();
        assertEquals("downloading", prefs.getString("glasses_1", null));
        waitFor(() -> "downloaded".equals(prefs.getString("glasses_1", null)));
        assertTrue(new File(EffectPaths.getOnlineEffectDir(), "glasses_1/1.png").isFile());
        assertEquals(1, activity.getStickerView().getBank().size());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(panel(activity), 1).performClick();
        assertEquals("No network", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(null, prefs.getString("glasses_2", null));
    }

    @Test
    public void emojiPackDownloadsIntoTheStickerFolderAndReachesThePreview() throws Exception {
        System.setProperty("resource.server", base);
        serve("/emojis.zip", pack("emojis"));
        final CameraPreviewActivity activity = openPanel();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        row(tabs(activity), 9).performClick();
        assertEquals("downloading", prefs.getString("emojis", null));
        waitFor(() -> activity.getStickerView().getBank().size() == 1);
        assertTrue(new File(EffectPaths.getStickerDir(), "emojis/1.png").isFile());
        assertEquals(View.GONE, row(tabs(activity), 9).findViewById(R.id.download_icon).getVisibility());
        assertEquals("downloaded", prefs.getString("emojis", null));
        assertEquals(9, prefs.getInt("sticker_tab_click_index", -1));
    }

    @Test
    public void rewardedVideoWithoutFillSaysSoAndOnceFilledUnlocksTheItem() {
        CameraPreviewActivity activity = startCamera();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        CameraPreviewActivity.rewardStickerName = "50109_3";
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_rewarded_video_ad"));
        ShadowLooper.idleMainLooper();
        TextView message = (TextView) activity.findViewById(R.id.show_message);
        assertEquals(activity.getString(R.string.no_rewarded_video), message.getText().toString());
        assertFalse(prefs.getBoolean("unlock_50109_3", false));

        activity.getSharedPreferences("mix_ad_pref", 0).edit().putString("ad_mix", "{\"ad_g_appid\":\"0\",\"ad_cache_f\":1,\"ads\":["
                + "{\"ad_place\":\"jl_video\",\"ad_source\":\"admob\",\"ad_type\":\"reward\",\"ad_pid\":\"ca-app-pub-1_3\"}]}")
                .putLong("last_req_times", System.currentTimeMillis()).commit();
        AdManager.clearInstance();
        MobileAds.setFill(true);
        AdManager.getInstance(activity.getApplicationContext()).preloadAds(activity, "jl_video");
        shadowOf(Looper.getMainLooper()).idle();
        CameraPreviewActivity.rewardStickerName = "50109_3";
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_rewarded_video_ad"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("unlock_50109_3", false));
    }

    @Test
    public void framesWithoutAFaceLeaveTheFaceFlagOffAndAFailedDetectionIsShown() throws Exception {
        final CameraPreviewActivity activity = startCamera();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity.getFaceDetector(), "running"));
        android.hardware.Camera camera = CameraTestSupport.camera(activity);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        CameraApplication.hasFace = true;
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(camera).invokePreviewCallback(new byte[16]);
        ShadowLooper.idleMainLooper();
        assertFalse(CameraApplication.hasFace);
        assertEquals(0, activity.getFaceDetector().getFaceCount());
        TextView message = (TextView) activity.findViewById(R.id.show_message);
        assertNotEquals(activity.getString(R.string.face_recognition_failed_1), message.getText().toString());

        shadowOf(camera).invokePreviewCallback(new byte[16]);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.face_recognition_failed_1), message.getText().toString());
    }
}
