/*
 * Bakes the tag stickers currently on the activity's tag panel into the main image and hands the
 * result back to the activity. drawContent walks the panel's children and draws each Tag as a
 * bitmap, using the tag's own matrix shifted to its position and then mapped by the inverse view
 * matrix. On the main thread, onRendered clears the panel, empties the text input, installs the
 * result as the main bitmap and starts an async save. On a null result or a thrown exception it
 * restores the current bitmap and shows an error toast. The finish path and both cancel callbacks
 * end in release.
 */
package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.utils.ImageFileUtil;
import com.brinelin.imageeditlibrary.editimage.fragment.TagEditFragment;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

public class TagSaveTask extends AsyncSaveTask {

    private EditImageActivity activity;
    private TagStickerView tagView;
    private TagEditFragment editFragment;

    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;

    /**
     * The panel and fragment are read only once, so the activity's tagPanel and tagFragment must
     * be set before this task is created.
     */
    public TagSaveTask(EditImageActivity activity) {
        this.activity = activity;
        tagView = activity.tagPanel;
        editFragment = activity.tagFragment;
        paint = new Paint();
        paint.setAntiAlias(true);
        // Flags cleared are 0 and flags set are anti-aliasing and bitmap filtering, so scaled or
        // rotated tags are drawn smoothed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Runs last on the finish path and in both cancel callbacks; after it, every field is null and
     * must not be touched.
     */
    private void release() {
        editFragment = null;
        tagView = null;
        editFragment = null;
        paint = null;
        drawFilter = null;
        activity = null;
    }

    private void drawTag(Canvas canvas, Matrix matrix, Tag tag, Matrix tempMatrix) {
        // One tempMatrix is shared by all tags, so it is reset to drop the previous tag's
        // transform.
        tempMatrix.reset();
        tempMatrix.set(tag.getMatrix());
        // The tag's matrix is relative to the tag view, so its offset is added to reach panel
        // coordinates: a tag at left 30, top 50 with an identity matrix starts at (30, 50).
        tempMatrix.postTranslate(tag.getLeft(), tag.getTop());
        float[] values = new float[9];
        tempMatrix.getValues(values);
        for (float value : values) {
            Logger.logDebug("TagSaveTask", "values[]- " + value);
        }

        Logger.logDebug("TagSaveTask", "canvas.getWidth(): " + canvas.getWidth());
        Logger.logDebug("TagSaveTask", "canvas.getHeight(): " + canvas.getHeight());

        Logger.logDebug("TagSaveTask", "mTagStickerView.getWidth(): " + tagView.getWidth());
        Logger.logDebug("TagSaveTask", "mTagStickerView.getHeight(): " + tagView.getHeight());

        // The inverse view matrix is applied last, turning panel coordinates into bitmap pixels;
        // with a view scale of 0.5, the tag at (30, 50) lands at (60, 100).
        tempMatrix.postConcat(matrix);
        // A null bitmap skips only this tag, and the remaining tags are still drawn.
        Bitmap tagBitmap = ImageFileUtil.getViewBitmap(tag, 0);
        if (tagBitmap != null) {
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(tagBitmap, tempMatrix, paint);
        }
    }

    @Override
    public void onRendered(Bitmap result) {
        if (result != null) {
            try {
                // Removing the tag views after baking them keeps each tag from showing twice, once
                // in the image and once as an overlay.
                tagView.clearSelection();
                tagView.removeAllViews();
                if (editFragment.mTextInput != null) {
                    editFragment.mTextInput.setText("");
                }
                activity.changeMainBitmap(result);
                // mainBitmap is assigned before saveImageAsync is called.
                activity.mainBitmap = result;
                activity.saveImageAsync();
            } catch (Exception e) {
                // Points the view at whatever mainBitmap holds now; if saveImageAsync threw, that
                // is already the new result, and steps done earlier, such as clearing the panel,
                // are not undone.
                activity.changeMainBitmap(activity.mainBitmap);
                try {
                    ToastUtil.makeText(activity, "Edit error", Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                    // a failing toast is ignored
                }
            }
        } else {
            // A null result, from a null or recycled input, leaves the tags on the panel and
            // redisplays the current main bitmap.
            activity.changeMainBitmap(activity.mainBitmap);
            try {
                ToastUtil.makeText(activity, "Edit error", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // a failing toast is ignored
            }
        }
        release();
    }

    @Override
    public void drawContent(Canvas canvas, Matrix matrix) {
        Logger.logDebug("TagSaveTask", "handleImage()");
        Matrix tempMatrix = new Matrix();
        Tag willSaveTag;
        // Children are drawn in index order, so later children paint over earlier ones.
        for (int i = 0; i < tagView.getChildCount(); i++) {
            willSaveTag = (Tag) tagView.getChildAt(i);
            Logger.logDebug("TagSaveTask", "willSaveTag: " + willSaveTag);
            if (willSaveTag != null) {
                drawTag(canvas, matrix, willSaveTag, tempMatrix);
            }
        }
    }

    /**
     * A cancel that carries a result never reaches onRendered, so the references are released
     * here.
     */
    @Override
    protected void handleCancelled(Bitmap result) {
        super.handleCancelled(result);
        release();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        release();
    }

    @Override
    protected void onCancelled(Bitmap result) {
        handleCancelled(result);
    }
}
