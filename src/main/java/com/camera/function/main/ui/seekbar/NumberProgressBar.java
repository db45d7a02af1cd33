/*
 * Draws a horizontal bar in three parts on one centre line: an amber reached line, the percentage
 * text right after it, and a thin grey unreached line to the right padding. setProgress clamps the
 * value and triggers a redraw, and onDraw works out the split from the view width, the padding and
 * the measured text width.
 */
package com.camera.function.main.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress bar with its percentage written after the reached part.
 */
public class NumberProgressBar extends View {
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        // Widths are in dp and the text size in sp, so the bar looks the same on any screen
        // density.
        unreachedPaint.setStrokeWidth(1 * density);
        textPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Percent, 0..100.
     */
    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so 130 draws as 100% and -5 as 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float y = getHeight() / 2f;
        // The text width is taken off first, so at 100% the text ends right at the right padding
        // instead of overflowing it.
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        // Width 300, no padding, text 30 px wide and 50% gives usable 270 and reachedEnd 135; the
        // text fills 135..165 and the grey line runs 165..300.
        float reachedEnd = getPaddingLeft() + usable * progress / 100f;
        canvas.drawLine(getPaddingLeft(), y, reachedEnd, y, reachedPaint);
        // ascent is negative, so this baseline puts the text's vertical middle on the bar's line.
        canvas.drawText(text, reachedEnd, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.drawLine(reachedEnd + textWidth, y, getWidth() - getPaddingRight(), y, unreachedPaint);
    }
}
