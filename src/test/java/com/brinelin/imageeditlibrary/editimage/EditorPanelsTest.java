/*
 * Robolectric tests run the editor's overlay tools through EditorTestSupport: stickers, text,
 * doodle, background and tags. Most tools use discardThenApply and then check that mainBitmap
 * changed. Tags are different. They stay as views in tagPanel after apply and are only drawn into
 * the photo when it is saved. The last two tests repeat a visit to the same tool and check that
 * input typed on the second visit still takes effect.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brinelin.imageeditlibrary.R;

import org.junit.Rule;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's overlay tools: stickers, text, doodle, tags and background, each discarded and then applied. */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final EditorTestSupport ui = new EditorTestSupport();

    @Test
    public void stickerIsDrawnIntoThePhoto() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        // Row 0's image view is tapped in both passes; only the applied one must reach the photo.
        Bitmap before = ui.discardThenApply(R.id.btn_stickers, () -> ui.tapRow(R.id.stickers_list, 0, R.id.img));
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
    }

    @Test
    public void typedTextIsWrittenOnThePhoto() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.discardThenApply(R.id.btn_text, () -> {
            ((EditText) editor.textFragment.getView().findViewById(R.id.text_input)).setText("Hello");
            EditorTestSupport.idle(300);
        });
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
    }

    /**
     * One drag: down at (40, 40), ten moves stepping by (+15, +10) to (190, 140), then up there,
     * all sharing the same down time.
     */
    private static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 40 + i * 15, 40 + i * 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 190, 140, 0));
        EditorTestSupport.idle(300);
    }

    @Test
    public void doodleStrokeIsPaintedOnThePhoto() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        View canvas = editor.findViewById(R.id.custom_paint_view);
        Bitmap before = ui.discardThenApply(R.id.btn_paint, () -> stroke(canvas));
        // The pixel count of one plain stroke, used as the yardstick for the eraser check below.
        int painted = EditorTestSupport.differingPixels(before, editor.mainBitmap);
        assertTrue(painted > 0);

        Bitmap doodled = ui.snapshot();
        ui.click(R.id.btn_paint);
        // Child id 0 taps the whole row; the assertion below labels this colour row the mosaic
        // pass.
        ui.tapRow(editor.doodleFragment.getView(), R.id.paint_color_list, 0, 0);
        stroke(canvas);
        ui.click(R.id.btn_commit);
        assertFalse("mosaic", EditorTestSupport.samePixels(doodled, editor.mainBitmap));

        Bitmap mosaic = ui.snapshot();
        ui.click(R.id.btn_paint);
        ui.tapRow(editor.doodleFragment.getView(), R.id.paint_color_list, 2, 0);
        stroke(canvas);
        // The eraser then retraces the very same path, so it should lift the stroke just painted.
        ui.click(R.id.ll_eraser);
        stroke(canvas);
        ui.click(R.id.btn_commit);
        int left = EditorTestSupport.differingPixels(mosaic, editor.mainBitmap);
        // Fewer than a quarter of the first stroke's pixels may remain; for example, 4000 painted
        // allows at most 999.
        assertTrue("the eraser takes the stroke off: " + left + " of " + painted, left < painted / 4);
    }

    @Test
    public void backgroundColourFillsAroundTheShrunkPhoto() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.discardThenApply(R.id.btn_background, () -> {
            ui.click(R.id.bg_type_two);
            // Row 3 of the colour list, tapped on the row itself.
            ui.tapRow(R.id.bg_type_two_list, 3, 0);
        });
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
    }

    @Test
    public void tagStaysOverThePhotoAndIsDrawnInOnSave() throws Exception {
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.snapshot();
        ui.click(R.id.btn_tag);
        ui.tapRow(editor.tagFragment.getView(), R.id.stickers_list, 0, R.id.img);
        // A tag is a child view of tagPanel, not pixels in the photo.
        assertEquals(1, editor.tagPanel.getChildCount());
        ui.click(R.id.btn_exit);
        // Leaving with exit removes the tag.
        assertEquals("discarded", 0, editor.tagPanel.getChildCount());

        ui.click(R.id.btn_tag);
        ui.tapRow(editor.tagFragment.getView(), R.id.stickers_list, 1, R.id.img);
        ui.click(R.id.btn_commit);
        assertEquals(1, editor.tagPanel.getChildCount());
        // Applying keeps the tag as a view, so the photo is unchanged.
        assertTrue(EditorTestSupport.samePixels(before, editor.mainBitmap));

        ui.click(R.id.save_btn);
        // The save button lives in the dialog that save_btn opens.
        ShadowDialog.getLatestDialog().findViewById(com.galaxys.camera4k.R.id.save).performClick();
        // Saving writes out.jpg; its existence marks the save as finished.
        EditorTestSupport.waitUntil(() -> ui.output.exists());
        // Saving draws the tag into the photo and empties the panel.
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
        assertEquals(0, editor.tagPanel.getChildCount());
    }

    @Test
    public void textTypedOnASecondVisitToTagsShowsOnTheTag() throws Exception {
        // The user adds a tag, leaves the tool, comes back, adds a tag and types "Hi".
        EditImageActivity editor = ui.open(tmp.getRoot());
        ui.click(R.id.btn_tag);
        ui.tapRow(editor.tagFragment.getView(), R.id.stickers_list, 0, R.id.img);
        ui.click(R.id.btn_exit);

        ui.click(R.id.btn_tag);
        // Without the discarded first tag, only this one remains, and it must take the typed text.
        ui.tapRow(editor.tagFragment.getView(), R.id.stickers_list, 0, R.id.img);
        ((EditText) editor.tagFragment.getView().findViewById(R.id.text_input)).setText("Hi");
        EditorTestSupport.idle(300);
        assertEquals(1, editor.tagPanel.getChildCount());
        assertEquals("Hi", ((android.widget.TextView) editor.tagPanel.getChildAt(0).findViewById(R.id.tv_tag)).getText().toString());
    }

    @Test
    public void textTypedOnASecondVisitIsWrittenOnThePhoto() throws Exception {
        // The user opens Text, leaves it, comes back, types "Hello" and applies.
        EditImageActivity editor = ui.open(tmp.getRoot());
        Bitmap before = ui.snapshot();
        ui.click(R.id.btn_text);
        ui.click(R.id.btn_exit);
        ui.click(R.id.btn_text);
        ((EditText) editor.textFragment.getView().findViewById(R.id.text_input)).setText("Hello");
        EditorTestSupport.idle(300);
        ui.click(R.id.btn_commit);
        // The extra idle gives the text time to be drawn in after commit.
        EditorTestSupport.idle(1000);
        assertFalse("the text is written on the photo", EditorTestSupport.samePixels(before, editor.mainBitmap));
    }
}
