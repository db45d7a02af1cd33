/*
 * Paints one filled circle in a single colour; setCurrentColor swaps the paint colour and redraws.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A round swatch of the colour chosen for text or tags. */
public class CurrentColorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CurrentColorView(Context context) {
        this(context, null);
    }

    public CurrentColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White until setCurrentColor is first called.
        paint.setColor(Color.WHITE);
    }

    public void setCurrentColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side, so a 40 by 30 view gets a 15 pixel circle that
        // touches its top and bottom.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
