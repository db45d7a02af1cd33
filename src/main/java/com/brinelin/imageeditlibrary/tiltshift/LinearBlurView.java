/*
 * Builds the linear tilt-shift layer. One source bitmap, the normal one when vt is 0 and the
 * blurred one otherwise, is fitted into a square bitmap of side size. A DST_IN gradient mask then
 * keeps it only outside a rotated band and fades it out toward the band's middle. Inputs are in
 * view units and are divided by scale for bitmap pixels. The result is shown as the view's image
 * and returned by getLinearShiftBitmap until detaching recycles it.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LinearBlurView extends AppCompatImageView {

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int size;

    private double scale;

    public LinearBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public LinearBlurView(Context context, int size, double scale) {
        this(context, null);
        this.size = size;
        this.scale = scale;

        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }

        if (paint == null) {
            paint = new Paint();
        }
    }

    private void drawScaledBitmap(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return;
        }
        final Bitmap scaledSrc;
        int w;
        int h;

        // Fits the longer side to size and centres the image. Example: 4000 by 3000 with size 1000
        // gives 1000 by 750 drawn at offset (0, 125); a square source takes the else branch.
        if (src.getWidth() > src.getHeight()) {
            w = size;
            h = size * src.getHeight() / src.getWidth();
        } else {
            w = size * src.getWidth() / src.getHeight();
            h = size;
        }

        scaledSrc = BitmapScaler.scaleBitmap(src, w, h);

        final int offsetX = (size - w) / 2;
        final int offsetY = (size - h) / 2;

        canvas.drawBitmap(scaledSrc, offsetX, offsetY, null);
    }


    public void drawLinearShift(int vt, final float px, final float py, final float angle, final float diameter, final Bitmap srcNormal, final Bitmap srcBlur) {

        final float centerX = (float) (px / scale);
        final float centerY = (float) (py / scale);
        final float newDiameter = (float) (diameter / scale);

        if (vt == 0) {
            drawScaledBitmap(srcNormal);
        } else {
            drawScaledBitmap(srcBlur);
        }

        //draw mask

        final int[] colors = new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};

        float local_angle = (float) (360 - angle);
        while (local_angle >= 180) {
            local_angle -= 180;
        }

        final float top = centerY - newDiameter / 2;
        float p1;
        float p11;
        float p22;
        float p2;

        p1 = top;

        // With vt 0 the fade into the clear middle is only 3 pixels wide, a near-hard edge;
        // otherwise the middle half of the band is clear and each outer quarter fades. Example:
        // centre 500 and diameter 400 give stops 300, 303, 697, 700 in the first case and 300,
        // 400, 600, 700 in the second.
        if (vt == 0) {
            p11 = top + 3;
            p22 = centerY + newDiameter / 2 - 3f;
        } else {
            p11 = centerY - newDiameter / 4;
            p22 = centerY + newDiameter / 4;
        }

        p2 = centerY + newDiameter / 2;

        p1 = MathUtils.clamp(p1, 0f, size);
        p11 = MathUtils.clamp(p11, 0f, size);
        p22 = MathUtils.clamp(p22, 0f, size);
        p2 = MathUtils.clamp(p2, 0f, size);


        final float[] pos = {0f, p1 / size, p11 / size, p22 / size, p2 / size, 1f};
        final LinearGradient gradient = new LinearGradient(0, 0, 0, size, colors, pos, Shader.TileMode.CLAMP);

        paint.setShader(gradient);
        paint.setAntiAlias(true);
        // DST_IN keeps the drawn source only where the mask is opaque, so the band's middle turns
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        // The rectangle reaches a full size past each edge so the rotated mask extends beyond the
        // bitmap.
        canvas.drawRect(-size, -size, size * 2, size * 2, paint);
        canvas.restore();
        //end draw mask


        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }

    }

    public Bitmap getLinearShiftBitmap() {
        return bitmap;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
        }
    }

}
