/*
 * Builds the round tilt-shift layer. The normal source when vt is 0, or the blurred one otherwise,
 * is fitted and centred in a square bitmap of side size. A DST_IN radial mask then clears a disc
 * around the given point and fades back to full opacity at its rim. The bitmap is shown as the
 * view's image and returned by getRoundShiftBitmap until detaching recycles it.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundBlurView extends AppCompatImageView {

    private Bitmap bitmap;
    private Canvas canvas;
    private int size;

    private Paint paint;

    public RoundBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private double scale;

    public RoundBlurView(Context context, int size, double scale) {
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

    /*
     * draw Scale Bitmap
     * */
    private void drawScaledBitmap(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return;
        }
        final Bitmap scaledSrc;
        int w;
        int h;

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

    public void drawRoundShift(final int vt, final float px, final float py, float diameter, final Bitmap srcNormal, final Bitmap srcBlur) {
        //draw mask
        final float top;

        top = diameter / 2;

        if (vt == 0) {
            drawScaledBitmap(srcNormal);
        } else {
            drawScaledBitmap(srcBlur);
        }


        final int[] colors = new int[]{0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};
        // The second stop sets where the clear centre ends: 3 units before the rim when vt is 0,
        // half way otherwise. Example: diameter 200 with vt 1 gives pos {0, 0.5, 1, 1}; with vt 0
        // it gives {0, 0.985, 1, 1}.
        float p1 = diameter;

        if (vt == 0) {
            p1 -= 3;
        } else {
            p1 -= top;
        }

        final float[] pos = {0f, Math.max(Math.min(p1, size), 0f) / diameter, Math.max(Math.min(diameter, size), 0f) / diameter, 1f};
        // The stops are fractions of this gradient's radius, which is diameter divided by scale.
        final RadialGradient gradient = new RadialGradient((float) (px / scale), (float) (py / scale), (float) (diameter / scale), colors, pos, Shader.TileMode.CLAMP);

        paint.setShader(gradient);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // DST_IN keeps the source only where the gradient is opaque, and the clamp mode extends
        // full opacity beyond the radius.
        canvas.drawRect(0, 0, size, size, paint);
        //end draw mask

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }


    public Bitmap getRoundShiftBitmap() {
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
