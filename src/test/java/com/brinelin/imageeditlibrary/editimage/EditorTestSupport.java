/*
 * The helper opens EditImageActivity the way the gallery does, on a photo file it writes, and
 * drives it with clicks, row taps, drags and main-looper idling. open builds a host activity,
 * calls startEditActivity, captures the started intent and launches the editor with it. It then
 * stores the editor, controller and file paths that the other methods and the tests read. Pixel
 * helpers take snapshots of mainBitmap and compare them. waitUntil polls a condition while
 * advancing the looper.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opens the editor the way the gallery does, on a photo file the test makes, and drives it. */
public class EditorTestSupport {
    /**
     * Set by open and launch; click, tapRow and snapshot read editor, so open must be called
     * first.
     */
    Activity host;
    ActivityController<EditImageActivity> controller;
    EditImageActivity editor;
    File photo;
    /**
     * out.jpg in the test folder, which the editor writes to on save.
     */
    File output;

    /** A 240x160 photo: a red-to-blue gradient with a white square, so crops and flips show. */
    static File makePhoto(File dir) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int x = 0; x < 240; x++) {
            // Red falls as blue rises along x: column 0 is (255, 80, 0) and column 239 is (16, 80,
            // 239).
            paint.setColor(Color.rgb(255 - x, 80, x));
            canvas.drawLine(x, 0, x, 160, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawRect(20, 20, 60, 60, paint);
        File file = new File(dir, "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // JPEG is lossy, so pixel checks against this photo use a tolerance or compare before and
        // after rather than exact colours.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    EditImageActivity open(File dir) throws Exception {
        return open(dir, makePhoto(dir));
    }

    /** Opens the editor the way the gallery does, on the given photo file. */
    EditImageActivity open(File dir, File photo) throws Exception {
        // AsyncTask work runs inline on the thread that starts it, so loads and downloads finish
        // without a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        this.photo = photo;
        output = new File(dir, "out.jpg");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The call only starts an intent on the host, which is taken back unrun on the next line.
        EditImageActivity.startEditActivity(host, photo.getAbsolutePath(), output.getAbsolutePath(), 2, "single_image_to_edit");
        Intent intent = shadowOf(host).getNextStartedActivity();
        return launch(intent);
    }

    EditImageActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        editor = controller.get();
        // Advances the main looper two seconds so the photo load completes before the test acts.
        idle(2000);
        return editor;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void waitUntil(Callable<Boolean> done) {
        try {
            // At most 500 rounds, each sleeping 10 ms and advancing the looper 50 ms; it returns
            // quietly if the condition never holds, leaving the test's assertions to fail.
            for (int i = 0; i < 500 && !done.call(); i++) {
                Thread.sleep(10);
                idle(50);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    void click(int id) {
        View view = editor.findViewById(id);
        if (view == null) {
            // Names the missing view's resource entry in the failure.
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        drawScreen();
        view.performClick();
        idle(500);
    }

    /** Draws the window, as a phone does before the user can tap: this host draws no view until asked. */
    void drawScreen() {
        View root = editor.getWindow().getDecorView();
        // Needs a decor view already laid out to a non-zero size, because createBitmap rejects
        // zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Drags a seek bar as the user does: its listener hears fromUser = true. */
    void drag(int id, int progress) {
        android.widget.SeekBar bar = editor.findViewById(id);
        android.widget.SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress alone does not mark the change as coming from the user; the direct listener
        // call after it delivers fromUser = true.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        idle(500);
    }

    /** Enters a tool from the main menu, does what the user does there, then discards with the exit
     * button; enters again, does it again and applies. Returns the photo before. */
    Bitmap discardThenApply(int menuButton, Runnable action) throws Exception {
        Bitmap before = snapshot();
        click(menuButton);
        action.run();
        click(com.brinelin.imageeditlibrary.R.id.btn_exit);
        // A discard must leave the working photo pixel for pixel as it was.
        if (!samePixels(before, editor.mainBitmap)) {
            throw new AssertionError("discarding changed the photo");
        }
        click(menuButton);
        action.run();
        click(com.brinelin.imageeditlibrary.R.id.btn_commit);
        idle(1000);
        return before;
    }

    /** Lays a list out and taps the view {@code childId} (or the row itself) of its row at {@code position}. */
    void tapRow(int listId, int position, int childId) {
        tapRow(editor.getWindow().getDecorView(), listId, position, childId);
    }

    void tapRow(View root, int listId, int position, int childId) {
        android.support.v7.widget.RecyclerView list = root.findViewById(listId);
        // Measuring with 0, 0 gives unspecified specs; the wide, 200-high layout then binds enough
        // rows for the lookup below.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        // Returns null, and so throws here, when the position has no laid-out row.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        idle(1000);
    }

    /** A copy of the working photo, to compare with after a tool. */
    Bitmap snapshot() {
        return editor.mainBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** How many pixels of two same-sized pictures differ. */
    static int differingPixels(Bitmap a, Bitmap b) {
        // Iterates over a's size, so b must be at least as large as a.
        int count = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    static boolean samePixels(Bitmap a, Bitmap b) {
        // Both are copied to ARGB_8888 first so that sameAs compares pixels, not configs;
        // different sizes give false.
        return a.copy(Bitmap.Config.ARGB_8888, false).sameAs(b.copy(Bitmap.Config.ARGB_8888, false));
    }
}
