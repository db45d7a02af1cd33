/*
 * Shows an image rotated about the canvas centre and drawn into a caller-supplied rect, with a
 * scale factor that grows with the absolute rotation angle. In preview mode the image is overlaid
 * with a white border and a 5×5 guide grid; in save mode the overlay is dropped and a larger base
 * scale is chosen from the rect's aspect ratio. setBitmapRectF must run before setBitmap, because
 * setBitmap resizes the image to that rect's integer size, and draw needs both the rect and the
 * bitmap. The flip methods replace the held bitmap with a mirrored copy and show it through the
 * image view.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.blankj.utilcode.util.SizeUtils;

public class RotateImageView extends AppCompatImageView {

    /**
     * Degrees applied in draw around the canvas centre; releaseBitmap resets it to 0.
     */
    public int rotation;//旋转的角度
    private float bitmapWidth;
    private float bitmapHeight;

    private RectF bitmapRect;
    private Paint gridPaint;
    private Paint borderPaint;
    private Paint bitmapPaint;
    private Matrix matrix;

    private Bitmap sourceBitmap;

    private boolean saveMode;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * 初始化 Paints
     *
     * @param context
     */
    private void initPaints(Context context) {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        matrix = new Matrix();

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        // The border stroke is 2 dp and the grid stroke below is 1 dp, in half-transparent white
        // (alpha 0x80).
        borderPaint.setStrokeWidth(SizeUtils.dp2px(2.0F));

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStrokeWidth(SizeUtils.dp2px(1.0F));
    }

    /**
     * Mirrors left to right by building a new bitmap with a scale of -1 on x, then keeps and
     * displays that copy.
     */
    public void flipHorizontal() {
        Matrix nMatrix = new Matrix();
        nMatrix.postScale(-1f, 1f);
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), nMatrix, true);
        setImageBitmap(sourceBitmap);
    }

    /**
     * Resizes to the rect set by setBitmapRectF, truncated to whole pixels, so a 400.7×300.2 rect
     * gives a 400×300 bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) bitmapWidth, (int) bitmapHeight, true);
    }

    public void flipVertical() {
        Matrix nMatrix = new Matrix();
        nMatrix.postScale(1f, -1f);
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), nMatrix, true);
        setImageBitmap(sourceBitmap);
    }

    /**
     * release image memory
     */
    public void releaseBitmap() {
        //释放原图
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception e) {

        }
        setImageBitmap(null);
        rotation = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (saveMode) { //保存到图片
            canvas.save();
            // Rects more than twice as wide as tall start at a scale of 1.9, ratios over 1.7
            // either way start at 1.1, and others at 1.0; each then adds |rotation|/45, so a
            // 1000×400 rect at 0° is drawn at 1.9×.
            if ((bitmapWidth / bitmapHeight) > 2.0f) {
                canvas.scale(Math.abs(rotation) / 45.0f + 1.9f, Math.abs(rotation) / 45.0f + 1.9f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            } else if (((bitmapHeight / bitmapWidth) > 1.7) || ((bitmapWidth / bitmapHeight) > 1.7)) {
                canvas.scale(Math.abs(rotation) / 45.0f + 1.1f, Math.abs(rotation) / 45.0f + 1.1f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            } else {
                canvas.scale(Math.abs(rotation) / 45.0f + 1.0f, Math.abs(rotation) / 45.0f + 1.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
            canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(sourceBitmap, null, bitmapRect, bitmapPaint);
            canvas.restore();
        } else {
            canvas.save();
            // At 0° the scale is 1 and at 45° it is 2, enlarging the image as it turns.
            canvas.scale(Math.abs(rotation) / 45.0f + 1.0f, Math.abs(rotation) / 45.0f + 1.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(sourceBitmap, null, bitmapRect, bitmapPaint);
            canvas.restore();

            // Drawn after restore, so the border and grid stay axis-aligned and unscaled while the
            // image underneath rotates.
            canvas.drawRect(bitmapRect, borderPaint);
            // Four vertical guides at 1/5 to 4/5 of the width: a 500-px rect starting at 0 gets
            // lines at x = 100, 200, 300 and 400.
            canvas.drawLines(new float[]{
                    bitmapRect.left + bitmapRect.width() / 5.0f, bitmapRect.top,
                    bitmapRect.left + bitmapRect.width() / 5.0f, bitmapRect.bottom,
                    bitmapRect.left + bitmapRect.width() / 5.0f * 2.0f, bitmapRect.top,
                    bitmapRect.left + bitmapRect.width() / 5.0f * 2.0f, bitmapRect.bottom,
                    bitmapRect.left + bitmapRect.width() / 5.0f * 3.0f, bitmapRect.top,
                    bitmapRect.left + bitmapRect.width() / 5.0f * 3.0f, bitmapRect.bottom,
                    bitmapRect.left + bitmapRect.width() / 5.0f * 4.0f, bitmapRect.top,
                    bitmapRect.left + bitmapRect.width() / 5.0f * 4.0f, bitmapRect.bottom},
                    gridPaint
            );
            canvas.drawLines(new float[]{
                    bitmapRect.left, bitmapRect.top + bitmapRect.height() / 5.0f,
                    bitmapRect.right, bitmapRect.top + bitmapRect.height() / 5.0f,
                    bitmapRect.left, bitmapRect.top + bitmapRect.height() / 5.0f * 2.0f,
                    bitmapRect.right, bitmapRect.top + bitmapRect.height() / 5.0f * 2.0f,
                    bitmapRect.left, bitmapRect.top + bitmapRect.height() / 5.0f * 3.0f,
                    bitmapRect.right, bitmapRect.top + bitmapRect.height() / 5.0f * 3.0f,
                    bitmapRect.left, bitmapRect.top + bitmapRect.height() / 5.0f * 4.0f,
                    bitmapRect.right, bitmapRect.top + bitmapRect.height() / 5.0f * 4.0f},
                    gridPaint
            );
        }
    }

    /**
     * 获取混合的 Bitmap
     *
     * @return Bitmap
     */
    public Bitmap getCompoundBitmap() {
        // Copies the bitmap at its own size into a new ARGB_4444 bitmap through an identity
        // matrix, so neither rotation nor the view scale is applied.
        Bitmap mSticker = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(mSticker);
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        matrix.reset();//重置
        matrix.postScale(1.0f, 1.0f);//原始比例
        mCanvas.save();
        mCanvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
        mCanvas.restore();
        return mSticker;
    }

    /**
     * Keeps the rect itself, not a copy, and caches its width and height for setBitmap and the
     * save-mode aspect test.
     */
    public void setBitmapRectF(RectF rectF) {
        bitmapRect = rectF;
        bitmapWidth = bitmapRect.width();
        bitmapHeight = bitmapRect.height();
    }

    /**
     * postInvalidate requests the redraw, so the mode can also be switched from a background
     * thread.
     */
    public void setIsToSaveBitmap(final boolean saveMode) {
        this.saveMode = saveMode;
        postInvalidate();
    }
}
