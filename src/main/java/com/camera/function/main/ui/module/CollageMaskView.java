/*
 * Maps a collage flag to columns and rows with gridOf and draws only the inner dividing lines
 * across the view, so the 1x1 result for flag 0 or any unknown flag draws nothing.
 * CollageIndicatorView shares gridOf, so both views agree on the layout.
 */
package com.camera.function.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lines of the collage grid over the preview. Flags: 0 none, 1 two columns, 2 two rows, 3 2x2,
 * 4 three columns, 5 three rows, 6 3x3.
 */
public class CollageMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int collageFlag;

    public CollageMaskView(Context context) {
        this(context, null);
    }

    public CollageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xCCFFFFFF);
        paint.setStrokeWidth(3);
    }

    public void setCollageFlag(int flag) {
        collageFlag = flag;
        invalidate();
    }

    /**
     * Columns and rows of a flag.
     */
    public static int[] gridOf(int flag) {
        switch (flag) {
            case 1: return new int[]{2, 1};
            case 2: return new int[]{1, 2};
            case 3: return new int[]{2, 2};
            case 4: return new int[]{3, 1};
            case 5: return new int[]{1, 3};
            case 6: return new int[]{3, 3};
            // Flag 0 and any unlisted flag fall back to one cell, which keeps the divisions by
            // grid size above zero.
            default: return new int[]{1, 1};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] grid = gridOf(collageFlag);
        for (int c = 1; c < grid[0]; c++) {
            // Lines sit at equal fractions of the width: 3 columns on a 1080 px view put them at x
            // 360 and 720.
            float x = getWidth() * c / (float) grid[0];
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int r = 1; r < grid[1]; r++) {
            // Rows are split the same way along the height, again skipping the outer edges.
            float y = getHeight() * r / (float) grid[1];
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
