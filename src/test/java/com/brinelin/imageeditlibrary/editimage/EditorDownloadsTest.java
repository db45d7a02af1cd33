/*
 * Robolectric tests check that each downloadable editor resource is fetched from a loopback
 * ResourceServer when its panel asks for it, stored under the app's files directory and applied to
 * the photo. The resources covered are shape frames and textures, background pictures, tags, fonts
 * and sticker packs. Each test registers paths on a server held in try-with-resources, then drives
 * the editor through EditorTestSupport. It waits on the resource class's ready check or a
 * preference key, then asserts the request count, the files on disk and pixels of mainBitmap. Two
 * tests cover a missing network and a failed fetch, and both expect a toast.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.resources.BackgroundResources;
import com.brinelin.imageeditlibrary.editimage.resources.ShapeResources;
import com.brinelin.imageeditlibrary.editimage.resources.TypefaceResources;
import com.base.common.net.NetworkUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The editor's downloadable resources, fetched from a loopback server as the panels ask for them. */
@RunWith(RobolectricTestRunner.class)
public class EditorDownloadsTest {
    /**
     * Each test's photo and out.jpg go in this folder's root, which is deleted after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by the tests that open one editor; tests that open several make their own helper.
     */
    private final EditorTestSupport ui = new EditorTestSupport();

    @Test
    public void shapeFramesAreFetchedUnpackedAndFrameThePhoto() throws Exception {
        // Closing the server at the end of the block keeps it up for every fetch the editor makes
        // during the test.
        try (ResourceServer server = new ResourceServer()) {
            // Ten entry names: frames 01 and 02, each with a whole image and left, right, top and
            // bottom pieces.
            server.serve("/ShapeFrame.zip", ResourceServer.zip(ResourceServer.frame(Color.GREEN, 640),
                    "shape_frame_01.png", "shape_frame_01_left.png", "shape_frame_01_right.png", "shape_frame_01_top.png", "shape_frame_01_bottom.png",
                    "shape_frame_02.png", "shape_frame_02_left.png", "shape_frame_02_right.png", "shape_frame_02_top.png", "shape_frame_02_bottom.png"));
            EditImageActivity editor = ui.open(tmp.getRoot());
            Context app = editor.getApplicationContext();
            // Where the unpacked frame files are expected to land.
            File folder = new File(app.getFilesDir(), "S9Camera/Shape/shape_frame");
            // discardThenApply runs this block twice, so the second visit must find the frames
            // already unpacked and make no new request.
            Bitmap before = ui.discardThenApply(R.id.btn_shape, () -> {
                ui.click(R.id.frame_btn);
                // Polls until the frames are on disk; the extra idle lets the list pick them up
                // before a row is tapped.
                EditorTestSupport.waitUntil(() -> ShapeResources.isFrameReady(app));
                EditorTestSupport.idle(500);
                // Row 1 is the second frame, whose left piece is checked below.
                ui.tapRow(R.id.frame_list, 1, R.id.icon);
            });
            // One request across both visits: the apply pass reused the files from the discard
            // pass.
            assertEquals(1, server.requests.size());
            assertTrue(new File(folder, "shape_frame_02_left.png").isFile());
            // After unpacking, the archive itself must not be left in the folder.
            assertFalse("the zip is removed", new File(folder, "ShapeFrame.zip").exists());
            assertFramed(before, editor.mainBitmap);
        }
    }

    /** The frame's border covers the corner and the photo shows through its centre. */
    private static void assertFramed(Bitmap before, Bitmap framed) {
        // (2, 2) lies inside the border, so it must show the frame's green rather than the photo.
        int corner = framed.getPixel(2, 2);
        assertTrue("the frame on the corner", Color.green(corner) > 150 && Color.red(corner) < 100);
        int centre = framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2);
        int was = before.getPixel(before.getWidth() / 2, before.getHeight() / 2);
        // With int arguments this resolves to the double overload, so the packed ARGB values are
        // compared as numbers and pass when they differ by at most 0x0A0A0A.
        assertEquals("the photo in the centre", was, centre, 0x0A0A0A);
    }

    @Test
    public void shapeTextureFramesPhotosWiderOrTallerThanTheScreen() throws Exception {
        try (ResourceServer server = new ResourceServer()) {
            server.serve("/ShapeTexture.zip", ResourceServer.zip(ResourceServer.frame(Color.GREEN, 640),
                    "shape_texture_01.png", "shape_texture_01_left.png", "shape_texture_01_right.png", "shape_texture_01_top.png", "shape_texture_01_bottom.png"));
            // The application context is taken before any editor exists, so the ready check can be
            // polled in the loop.
            Context app = org.robolectric.RuntimeEnvironment.getApplication();
            // One photo wider than it is tall (400x300) and one taller than it is wide (200x600).
            for (int[] size : new int[][] {{400, 300}, {200, 600}}) {
                // A fresh helper per size, shadowing the field, so each editor keeps its own
                // controller and files.
                EditorTestSupport ui = new EditorTestSupport();
                File dir = tmp.newFolder();
                File photo = new File(dir, "photo.png");
                // A solid red PNG is lossless, so the centre pixel compared by assertFramed is
                // exactly red.
                Bitmap red = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                red.eraseColor(Color.RED);
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                    red.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                EditImageActivity editor = ui.open(dir, photo);
                ui.click(R.id.btn_shape);
                ui.click(R.id.texture_btn);
                // On the second size the texture is already unpacked, so this returns at once.
                EditorTestSupport.waitUntil(() -> ShapeResources.isTextureReady(app));
                EditorTestSupport.idle(500);
                ui.tapRow(R.id.texture_list, 0, R.id.icon);
                // Applied once with no discard pass, unlike the frame test.
                ui.click(R.id.btn_commit);
                assertFramed(red, editor.mainBitmap);
            }
        }
    }

    @Test
    public void backgroundPicturesAreFetchedAndFillAroundThePhoto() throws Exception {
        try (ResourceServer server = new ResourceServer()) {
            server.serve("/BgTypeOne.zip", ResourceServer.zip(ResourceServer.png(Color.MAGENTA, 300, 300), "bg_01.png", "bg_02.png"));
            EditImageActivity editor = ui.open(tmp.getRoot());
            Context app = editor.getApplicationContext();
            Bitmap before = ui.discardThenApply(R.id.btn_background, () -> {
                ui.click(R.id.bg_type_one);
                EditorTestSupport.waitUntil(() -> BackgroundResources.isTypeOneReady(app));
                EditorTestSupport.idle(500);
                ui.tapRow(R.id.bg_type_one_list, 1, R.id.icon);
            });
            assertEquals(1, server.requests.size());
            // The unpacked pictures go in a folder named bg_type_one_new.
            assertTrue(new File(app.getFilesDir(), "S9Camera/Background/bg_type_one_new/bg_02.png").isFile());
            // The bottom-right pixel lies outside the shrunk photo; OR-ing in full alpha makes the
            // check compare only the colour channels.
            assertEquals("the picture shows in the corner", Color.MAGENTA, editor.mainBitmap.getPixel(editor.mainBitmap.getWidth() - 1, editor.mainBitmap.getHeight() - 1) | 0xFF000000);
        }
    }

    @Test
    public void downloadedTagIsAddedOverThePhoto() throws Exception {
        try (ResourceServer server = new ResourceServer()) {
            EditImageActivity editor = ui.open(tmp.getRoot());
            // a tag is served as a compiled nine-patch: the one the app bundles as tag2
            try (InputStream compiled = editor.getResources().openRawResource(R.drawable.tag2)) {
                // The tag is served as the raw compiled bytes of a bundled drawable, under the
                // name the editor requests.
                server.serve("/Tags/tag7.9.png", com.google.common.io.ByteStreams.toByteArray(compiled));
            }
            Context app = editor.getApplicationContext();
            ui.click(R.id.btn_tag);
            // Tapping row 4 triggers the fetch of tag7.9.png; the wait below passes once the tag
            // view is added.
            ui.tapRow(editor.tagFragment.getView(), R.id.stickers_list, 4, R.id.img);
            File tag = new File(app.getFilesDir(), "S9Camera/Tags/tag7.9.png");
            EditorTestSupport.waitUntil(() -> editor.tagPanel.getChildCount() == 1);
            // The download records the saved file's absolute path in default preferences, keyed by
            // the file name.
            assertEquals(tag.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(app).getString("tag7.9.png", null));
            assertTrue(tag.isFile());
            assertEquals(1, editor.tagPanel.getChildCount());
        }
    }

    /** Opens an editor, types a word in the text tool, picks the font at {@code font} in the font
     * panel (none if negative) and applies. */
    private Bitmap writeWith(int font, Callable<Boolean> fontReady) throws Exception {
        // Each call opens a new editor on a fresh folder, so all three renders start from the same
        // photo.
        EditorTestSupport ui = new EditorTestSupport();
        ui.open(tmp.newFolder());
        ui.click(R.id.btn_text);
        View panel = ui.editor.textFragment.getView();
        ((EditText) panel.findViewById(R.id.text_input)).setText("Hello");
        // A negative index skips the font panel, giving the default-font render.
        if (font >= 0) {
            panel.findViewById(R.id.text_font).performClick();
            ui.tapRow(panel, R.id.paint_font_list, font, R.id.font_panel_view);
            // fontReady is only called in this branch, so the null passed for font -1 is never
            // used.
            EditorTestSupport.waitUntil(fontReady);
            EditorTestSupport.idle(300);
        }
        ui.click(R.id.btn_commit);
        // Returns a copy, so later editors cannot alter it.
        return ui.snapshot();
    }

    @Test
    public void bundledAndDownloadedFontsWriteTheText() throws Exception {
        try (ResourceServer server = new ResourceServer()) {
            // The served font is a bundled asset read by a path relative to the working directory,
            // so the test must run from the module folder.
            server.serve("/Typeface/agentletouch.ttf", Files.readAllBytes(new File("src/main/assets/fonts/firstcrush.ttf").toPath()));
            Context app = org.robolectric.RuntimeEnvironment.getApplication();
            // Row 0 is taken as ready at once; row 2 waits until TypefaceResources reports it
            // downloaded.
            Bitmap plain = writeWith(-1, null);
            Bitmap bundled = writeWith(0, () -> true);
            Bitmap downloaded = writeWith(2, () -> TypefaceResources.isTypefaceReady(app, 2));
            assertTrue(new File(app.getFilesDir(), "S9Camera/Typeface/agentletouch.ttf").isFile());
            // All three renders must differ from each other, showing that each font reached the
            // drawn text.
            assertFalse(EditorTestSupport.samePixels(plain, bundled));
            assertFalse(EditorTestSupport.samePixels(plain, downloaded));
            assertFalse(EditorTestSupport.samePixels(bundled, downloaded));
        }
    }

    @Test
    public void stickerPackIsFetchedAndListed() throws Exception {
        try (ResourceServer server = new ResourceServer()) {
            // Both entries sit under an emojis/ folder inside the zip.
            server.serve("/emojis.zip", ResourceServer.zip(ResourceServer.png(Color.CYAN, 64, 64), "emojis/smile.png", "emojis/wink.png"));
            EditImageActivity editor = ui.open(tmp.getRoot());
            Context app = editor.getApplicationContext();
            Bitmap before = ui.snapshot();
            ui.click(R.id.btn_stickers);
            // Row 1 of the type list triggers the pack download.
            ui.tapRow(editor.stickerFragment.getView(), R.id.stickers_type_list, 1, R.id.icon);
            // The download writes the "emojis" preference when done, so its presence marks
            // completion.
            EditorTestSupport.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("emojis", null) != null);
            EditorTestSupport.idle(300);
            assertTrue(new File(app.getFilesDir(), "S9Camera/Sticker/emojis/wink.png").isFile());
            // The archive is fetched into the cache directory and must be removed after unpacking.
            assertFalse("the zip is removed", new File(app.getCacheDir(), "s9camera/emojis.zip").exists());
            android.support.v7.widget.RecyclerView list = editor.findViewById(R.id.stickers_list);
            // Both unpacked images appear as rows in the sticker list.
            assertEquals(2, list.getAdapter().getItemCount());
            ui.tapRow(R.id.stickers_list, 0, R.id.img);
            ui.click(R.id.btn_commit);
            assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
        }
    }

    @Test
    public void withoutNetworkThePanelSaysSo() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        // The current network infos are saved so the finally block can restore them for whatever
        // runs later.
        ConnectivityManager manager = NetworkUtils.getConnectivityManager(editor);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        try {
            // With no wifi or mobile info, the editor's network check sees no connection.
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            ui.click(R.id.btn_shape);
            ui.click(R.id.frame_btn);
            // The toast's view is a TextView holding its message.
            TextView message = (TextView) ShadowToast.getLatestToast().getView();
            assertEquals("No network", message.getText().toString());
            // Nothing was fetched, so the frames are still not ready.
            assertFalse(ShapeResources.isFrameReady(editor));
        } finally {
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        }
    }

    @Test
    public void failedDownloadShowsTheErrorAndOffersItAgain() throws Exception {
        // No path is registered, so the one request the texture panel makes fails.
        try (ResourceServer server = new ResourceServer()) {
            EditImageActivity editor = ui.open(tmp.getRoot());
            ui.click(R.id.btn_shape);
            ui.click(R.id.texture_btn);
            // The download button reappearing marks the end of the failed attempt, offering it
            // again.
            EditorTestSupport.waitUntil(() -> editor.findViewById(R.id.download_texture).getVisibility() == View.VISIBLE);
            assertEquals(1, server.requests.size());
            assertEquals("error!", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
            assertFalse(ShapeResources.isTextureReady(editor));
            // The loading spinner must be stopped after the failure.
            assertFalse(((com.base.common.loading.RotateLoading) editor.findViewById(R.id.loading_texture)).isRunning());
        }
    }
}
