/*
 * Keeps one sticker's bitmap with a Matrix that maps bitmap pixels into the parent view's
 * coordinates. init must run first, since it sets the bitmap, icons and handle size that
 * updateRects and draw read. translate and rotateAndScale post-concatenate onto that matrix, then
 * updateRects recomputes the bounds and the two handle squares that draw paints while selected.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.brinelin.imageeditlibrary.editimage.util.EditImageIcons;

/**
 * One placed sticker: its bitmap drawn through matrix, with a delete handle at the top-left corner
 * and a rotate / scale handle at the bottom-right corner while selected.
 */
public class StickerItem {

    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public RectF dstRect = new RectF();
    public RectF deleteRect = new RectF();
    public RectF rotateRect = new RectF();
    public boolean selected = true;

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap deleteIcon;
    private Bitmap rotateIcon;
    private float handleSize;

    public StickerItem(Context context) {
        this.context = context;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    /** Places the bitmap in the middle of the parent, at most half its width. */
    public void init(Bitmap bitmap, View parent) {
        this.bitmap = bitmap;
        // Handle squares are 24 dp on a side, converted to pixels for this device.
        handleSize = DimenUtil.dpToPx(context, 24);
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), EditImageIcons.getDeleteIconRes(context));
        rotateIcon = EditImageIcons.getRotateIconBitmap(context);
        // Caps the width at half the parent, at least 1, and never above the bitmap's own width,
        // so stickers are only shrunk; e.g. parent 1080 and bitmap 800 give width 540 and scale
        // 0.675, while a 300-wide bitmap keeps scale 1.
        float width = Math.min(bitmap.getWidth(), Math.max(1, parent.getWidth() / 2));
        float scale = width / bitmap.getWidth();
        matrix.setScale(scale, scale);
        // Shifts by half the leftover space on each axis so the scaled bitmap sits centred.
        matrix.postTranslate((parent.getWidth() - width) / 2f, (parent.getHeight() - bitmap.getHeight() * scale) / 2f);
        updateRects();
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        updateRects();
    }

    /** Turns and scales about the centre so that the rotate handle follows the finger from (lastX, lastY) by (dx, dy). */
    public void rotateAndScale(float lastX, float lastY, float dx, float dy) {
        float cx = dstRect.centerX(), cy = dstRect.centerY();
        float x1 = lastX - cx, y1 = lastY - cy, x2 = x1 + dx, y2 = y1 + dy;
        double d1 = Math.hypot(x1, y1), d2 = Math.hypot(x2, y2);
        // Skips touches within 1 px of the centre, where the ratio and angle would be unstable.
        if (d1 < 1 || d2 < 1) {
            return;
        }
        // Finger moving from (100, 0) to (0, 200) relative to the centre gives scale 2 and 90
        // degrees.
        float scale = (float) (d2 / d1);
        float degrees = (float) Math.toDegrees(Math.atan2(y2, x2) - Math.atan2(y1, x1));
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(degrees, cx, cy);
        updateRects();
    }

    private void updateRects() {
        // Maps the top-left and bottom-right corners so the handles follow rotation, while dstRect
        // is only the axis-aligned box around the turned bitmap.
        float[] corners = {0, 0, bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(corners);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        dstRect.set(bounds);
        float half = handleSize / 2f;
        deleteRect.set(corners[0] - half, corners[1] - half, corners[0] + half, corners[1] + half);
        rotateRect.set(corners[2] - half, corners[3] - half, corners[2] + half, corners[3] + half);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
        if (selected) {
            canvas.drawRect(dstRect, borderPaint);
            canvas.drawBitmap(deleteIcon, null, deleteRect, paint);
            canvas.drawBitmap(rotateIcon, null, rotateRect, paint);
        }
    }

    /**
     * Only drops references without recycling; translate and rotateAndScale read bitmap
     * afterwards, so the item must not be moved after this.
     */
    public void release() {
        bitmap = null;
        deleteIcon = null;
        rotateIcon = null;
    }
}
