/*
 * Draws the collage as a grid from CollageMaskView.gridOf, cells numbered row by row; cells below
 * index are filled white, the cell at index is outlined in amber and the rest are outlined white.
 * setCollageFlag starts over at index 0 and hides the view for flag 0, while setIndex moves the
 * highlight after each shot.
 */
package com.camera.function.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small picture of the collage layout: cells already shot are filled, the next one is outlined
 * in the accent colour.
 */
public class CollageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int collageFlag;
    private int index;

    public CollageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public void setCollageFlag(int flag) {
        collageFlag = flag;
        index = 0;
        setVisibility(flag == 0 ? GONE : VISIBLE);
        invalidate();
    }

    /**
     * Number of shots taken so far.
     */
    public void setIndex(int shotsTaken) {
        index = shotsTaken;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] grid = CollageMaskView.gridOf(collageFlag);
        float cw = getWidth() / (float) grid[0];
        float ch = getHeight() / (float) grid[1];
        // For a 2x2 grid and index 1, cell 0 is filled, cell 1 is the amber outline and cells 2
        // and 3 are white outlines; once index reaches 4 every cell is filled and none is amber.
        for (int i = 0; i < grid[0] * grid[1]; i++) {
            float left = (i % grid[0]) * cw;
            float top = (i / grid[0]) * ch;
            paint.setStyle(i < index ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == index ? 0xFFFFC107 : 0xFFFFFFFF);
            // The 2 px inset on each side leaves a gap between neighbouring cells.
            canvas.drawRect(left + 2, top + 2, left + cw - 2, top + ch - 2, paint);
        }
    }
}
