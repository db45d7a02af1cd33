package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final EditorTestSupport ui = new EditorTestSupport();

    @Test
    public void photoOpensAndExitWithoutChangesCloses() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        assertNotNull(editor.mainBitmap);
        assertEquals(240f / 160f, (float) editor.mainBitmap.getWidth() / editor.mainBitmap.getHeight(), 0.05f);
        ui.click(R.id.back_btn);
        assertTrue(editor.isFinishing());
    }

    /** What the photo area shows now. */
    private Bitmap screen() {
        android.view.View workSpace = ui.editor.findViewById(R.id.work_space);
        Bitmap shown = Bitmap.createBitmap(workSpace.getWidth(), workSpace.getHeight(), Bitmap.Config.ARGB_8888);
        workSpace.draw(new android.graphics.Canvas(shown));
        return shown;
    }

    private void touch(android.view.View view, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 10, 10, 0));
        EditorTestSupport.idle(100);
    }

    @Test
    public void holdingCompareShowsTheOriginalAndLettingGoTheEdit() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap original = screen();
        ui.click(R.id.btn_vignette);
        ui.drag(R.id.vignette_seekbar, 100);
        Bitmap edited = screen();
        assertFalse(EditorTestSupport.samePixels(original, edited));

        touch(editor.compareButton, android.view.MotionEvent.ACTION_DOWN);
        assertTrue("held: the original", EditorTestSupport.samePixels(original, screen()));
        touch(editor.compareButton, android.view.MotionEvent.ACTION_UP);
        assertTrue("let go: the edit", EditorTestSupport.samePixels(edited, screen()));
    }

    @Test
    public void exitAfterAChangeAsksAndStaysOrLeaves() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        ui.click(R.id.btn_rotate);
        ui.click(R.id.rotate_cw);
        ui.click(R.id.btn_commit);

        ui.click(R.id.back_btn);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse("cancel stays", ask.isShowing() || editor.isFinishing());

        editor.onBackPressed();
        EditorTestSupport.idle(100);
        ask = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("exit leaves", editor.isFinishing());
        assertFalse("the changes unsaved", ui.output.exists());
        assertEquals(17, org.robolectric.Shadows.shadowOf(editor).getResultCode());
    }

    @Test
    public void cropAppliedCutsThePhotoAndDiscardedLeavesIt() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.snapshot();
        ui.click(R.id.btn_crop);
        ui.click(R.id.crop_1_1);
        ui.click(R.id.btn_exit);
        assertTrue(EditorTestSupport.samePixels(before, editor.mainBitmap));

        ui.click(R.id.btn_crop);
        ui.click(R.id.crop_1_1);
        ui.click(R.id.btn_commit);
        assertEquals(editor.mainBitmap.getWidth(), editor.mainBitmap.getHeight(), 2);
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
    }

    @Test
    public void rotateTurnsThePhotoSideways() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        int width = editor.mainBitmap.getWidth();
        ui.discardThenApply(R.id.btn_rotate, () -> ui.click(R.id.rotate_cw));
        assertTrue(editor.mainBitmap.getHeight() > editor.mainBitmap.getWidth());

        ui.click(R.id.btn_rotate);
        ui.click(R.id.rotate_cw);
        ui.click(R.id.rotate_cw);
        ui.click(R.id.btn_commit);
        ui.click(R.id.btn_crop);
        ui.click(R.id.btn_commit);
        assertTrue("save sizes upright as the photo", com.brinelin.imageeditlibrary.editimage.utils.EditSizeState.height
                > com.brinelin.imageeditlibrary.editimage.utils.EditSizeState.width);
    }

    @Test
    public void mirrorFlipsThePhotoSideToSideAndUpsideDown() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        ui.discardThenApply(R.id.btn_rotate, () -> ui.click(R.id.horizontal_mirror));
        assertTrue("the white square moves right", isWhite(editor.mainBitmap, 200, 40) && !isWhite(editor.mainBitmap, 40, 40));
        ui.discardThenApply(R.id.btn_rotate, () -> ui.click(R.id.vertical_mirror));
        assertTrue("and then down", isWhite(editor.mainBitmap, 200, 120) && !isWhite(editor.mainBitmap, 200, 40));
    }

    /** Whether the photo is white at the point (x, y) of the 240x160 original, scaled to its size now. */
    private static boolean isWhite(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x * bitmap.getWidth() / 240, y * bitmap.getHeight() / 160);
        return android.graphics.Color.red(pixel) > 200 && android.graphics.Color.green(pixel) > 200 && android.graphics.Color.blue(pixel) > 200;
    }

    @Test
    public void adjustChangesContrast() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.discardThenApply(R.id.btn_colormatrix, () -> {
            ui.click(R.id.adjust_contrast);
            ui.drag(R.id.adjust_seekbar, 90);
        });
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
    }

    @Test
    public void adjustDiscardedContrastIsNotBroughtBackByTheNextVisit() throws Exception {
        // The user raises contrast, backs out, opens Adjust again, only taps brightness and applies.
        EditImageActivity editor = ui.open(tmp.getRoot());
        int before = editor.mainBitmap.getPixel(200, 100);
        ui.click(R.id.btn_colormatrix);
        ui.click(R.id.adjust_contrast);
        ui.drag(R.id.adjust_seekbar, 90);
        ui.click(R.id.btn_exit);
        ui.click(R.id.btn_colormatrix);
        ui.click(R.id.adjust_brightness);
        ui.click(R.id.btn_commit);
        EditorTestSupport.idle(1000);
        int after = editor.mainBitmap.getPixel(200, 100);
        int drift = Math.max(Math.abs(android.graphics.Color.red(before) - android.graphics.Color.red(after)),
                Math.max(Math.abs(android.graphics.Color.green(before) - android.graphics.Color.green(after)),
                        Math.abs(android.graphics.Color.blue(before) - android.graphics.Color.blue(after))));
        assertTrue("the photo keeps its colours: " + Integer.toHexString(before) + " -> " + Integer.toHexString(after), drift <= 20);
    }

    @Test
    public void vignetteDarkensTheEdges() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.discardThenApply(R.id.btn_vignette, () -> ui.drag(R.id.vignette_seekbar, 100));
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
    }

    @Test
    public void borderFramesThePhoto() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.discardThenApply(R.id.btn_border, () -> ui.drag(R.id.seekbar_border, 80));
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
    }

    @Test
    public void tiltShiftBlursAroundTheFocus() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.discardThenApply(R.id.btn_tiltshift, () -> ui.click(R.id.tiltshift_radial));
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
    }

    @Test
    public void saveWritesTheFileAndOpensShare() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        ui.click(R.id.save_btn);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(com.galaxys.camera4k.R.id.save_format).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.galaxys.camera4k.R.id.ll_png_format).performClick();
        dialog.findViewById(com.galaxys.camera4k.R.id.save).performClick();
        final java.io.File png = new java.io.File(tmp.getRoot(), "out.png");
        EditorTestSupport.waitUntil(() -> png.exists());
        EditorTestSupport.idle(1000);
        assertTrue("written as PNG", png.length() > 0 && android.graphics.BitmapFactory.decodeFile(png.getAbsolutePath()) != null);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals("com.base.common.ShareActivity", next.getComponent().getClassName());
        assertEquals(png.getAbsolutePath(), next.getStringExtra("extra_output"));
    }

    @Test
    public void dontShowAgainKeepsThePngChoiceForTheNextSaveOfTheCroppedPhoto() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        ui.click(R.id.btn_crop);
        ui.click(R.id.crop_1_1);
        ui.click(R.id.btn_commit);
        ui.click(R.id.save_btn);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(com.galaxys.camera4k.R.id.save_format).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.galaxys.camera4k.R.id.ll_png_format).performClick();
        dialog.findViewById(com.galaxys.camera4k.R.id.cb_not_show).performClick(); // unticks "Show this dialog next time"
        dialog.findViewById(com.galaxys.camera4k.R.id.save).performClick();
        final java.io.File png = new java.io.File(tmp.getRoot(), "out.png");
        EditorTestSupport.waitUntil(() -> org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity() != null);
        assertTrue(png.delete());

        ui.click(R.id.save_btn); // no dialog now
        EditorTestSupport.waitUntil(() -> org.robolectric.Shadows.shadowOf(editor).peekNextStartedActivity() != null);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(png.getAbsolutePath(), next.getStringExtra("extra_output"));
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(png.getAbsolutePath());
        assertEquals("the cropped photo", saved.getWidth(), saved.getHeight(), 2);
    }

    private void pickFilter(int tab, int position) {
        ui.click(tab);
        android.support.v7.widget.RecyclerView list = ui.editor.findViewById(R.id.filters_list);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon).performClick();
        EditorTestSupport.idle(1000);
    }

    @Test
    public void fruitAndVintageFiltersRecolourThePhoto() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.discardThenApply(R.id.btn_fliter, () -> pickFilter(R.id.filters_fruit, 1));
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));

        Bitmap fruit = ui.snapshot();
        ui.discardThenApply(R.id.btn_fliter, () -> pickFilter(R.id.filters_vintage, 2));
        assertFalse(EditorTestSupport.samePixels(fruit, editor.mainBitmap));
    }

    @Test
    public void photoSharedFromAnotherAppOpens() throws Exception {
        java.io.File photo = EditorTestSupport.makePhoto(tmp.getRoot());
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setClass(org.robolectric.RuntimeEnvironment.getApplication(), EditImageActivity.class);
        send.setType("image/jpeg");
        send.putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(photo));
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EditImageActivity editor = ui.launch(send);
        assertNotNull(editor.mainBitmap);
        assertFalse(editor.isFinishing());
    }

    /** Environment as a phone has it: the public path asked for is handed back, not made into a folder. */
    @org.robolectric.annotation.Implements(android.os.Environment.class)
    public static class PhoneEnvironment extends org.robolectric.shadows.ShadowEnvironment {
        @org.robolectric.annotation.Implementation
        protected static java.io.File getExternalStoragePublicDirectory(String type) {
            return new java.io.File(org.robolectric.shadows.ShadowEnvironment.getExternalStoragePublicDirectory(null), type);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PhoneEnvironment.class)
    public void photoSharedFromAnotherAppSavesAndOpensShare() throws Exception {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.BLUE);
        java.io.File photo = new java.io.File(tmp.getRoot(), "shared.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setClass(org.robolectric.RuntimeEnvironment.getApplication(), EditImageActivity.class);
        send.setType("image/png");
        send.putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(photo));
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EditImageActivity editor = ui.launch(send);
        ui.click(R.id.save_btn);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.galaxys.camera4k.R.id.save).performClick();
        EditorTestSupport.waitUntil(() -> org.robolectric.Shadows.shadowOf(editor).peekNextStartedActivity() != null);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity();
        assertNotNull("the share screen opens", next);
        assertEquals("com.base.common.ShareActivity", next.getComponent().getClassName());
        java.io.File saved = new java.io.File(next.getStringExtra("extra_output"));
        assertTrue(saved.getPath(), saved.getPath().contains("DCIM") && android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth() == 300);
    }
}
