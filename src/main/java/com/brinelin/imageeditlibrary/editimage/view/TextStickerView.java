/*
 * Keeps one block of text with its own centre, scale and rotation in public fields, and paints it
 * in onDraw through drawText. drawText is public, so callers can paint the same text onto another
 * canvas with their own position and scale. Touches change the fields only after
 * setIsCanTouch(true). The text, colour and font setters change the paint or text and redraw. The
 * linked EditText and compare button are optional.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;

/**
 * The text being added: drawn centred at (textX, textY), scaled by textScale and turned by textRotate
 * degrees; a finger drags it while it can be touched, two fingers scale and turn it.
 */
public class TextStickerView extends View {

    /**
     * Centre of the text in view pixels. Both are 0 until the first layout centres them, and
     * one-finger drags change them directly.
     */
    public int textX;
    public int textY;
    /**
     * Multiplier applied about (textX, textY); pinches multiply it by the change in finger
     * spacing.
     */
    public float textScale = 1f;
    /**
     * Degrees, clockwise as Canvas.rotate takes them; pinches add the change in the angle between
     * the two fingers.
     */
    public float textRotate;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private boolean canTouch;
    private EditText editText;
    private View compareBtn;
    /**
     * Last single-finger position, so each move adds only the step since the previous event.
     */
    private float lastX, lastY;
    /**
     * Spacing and angle of the first two fingers at the previous event, used to turn each move
     * into a ratio and a difference.
     */
    private double lastSpacing, lastAngle;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 28 dp in pixels, so the text keeps its size across screen densities.
        textPaint.setTextSize(DimenUtil.dpToPx(context, 28));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first layout centres the text; later size changes keep any position the user
        // dragged to, unless it is exactly (0, 0).
        if (textX == 0 && textY == 0) {
            textX = w / 2;
            textY = h / 2;
        }
    }

    public void setText(String text) {
        // Null becomes empty, and drawText skips empty text.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** A font from the assets. */
    public void setTextFont(String assetPath) {
        try {
            // An empty path means the default font, and a font that fails to load also falls back
            // to the default rather than keeping the previous one.
            textPaint.setTypeface(TextUtils.isEmpty(assetPath) ? Typeface.DEFAULT
                    : Typeface.createFromAsset(getContext().getAssets(), assetPath));
        } catch (RuntimeException e) {
            textPaint.setTypeface(Typeface.DEFAULT);
        }
        invalidate();
    }

    /** A downloaded font file. */
    public void setTextTypeface(String filePath) {
        try {
            // Any runtime failure to build the typeface from the file falls back to the default
            // font.
            textPaint.setTypeface(Typeface.createFromFile(filePath));
        } catch (RuntimeException e) {
            textPaint.setTypeface(Typeface.DEFAULT);
        }
        invalidate();
    }

    /**
     * While false, onTouchEvent returns false, so touches pass to the views below.
     */
    public void setIsCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setCompareBtn(View compareBtn) {
        this.compareBtn = compareBtn;
    }

    public void clearText() {
        text = "";
        if (editText != null) {
            // Empties the linked input too, so it does not put the old text back.
            editText.setText("");
        }
        invalidate();
    }

    /** Back to the middle, unscaled and unturned. */
    public void resetView() {
        textX = getWidth() / 2;
        textY = getHeight() / 2;
        textScale = 1f;
        textRotate = 0f;
        invalidate();
    }

    /** Draws the text centred at (x, y), scaled and turned about that point. */
    public void drawText(Canvas canvas, int x, int y, float scale, float rotate) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // save and restore keep this scale and rotation from affecting anything drawn on the
        // canvas later.
        canvas.save();
        // Scale then rotate, both about (x, y), so the text grows and turns in place around its
        // centre.
        canvas.scale(scale, scale, x, y);
        canvas.rotate(rotate, x, y);
        // One drawText call per line; String.split drops trailing empty strings, so "a\n" gives a
        // single line.
        String[] lines = text.split("\n");
        float lineHeight = textPaint.getFontSpacing();
        // Baseline of the first line, chosen so the middle of the block sits on y. With 3 lines,
        // spacing 40, ascent -30 and descent 8, top = y - 40 + 11 = y - 29, giving baselines at
        // y-29, y+11 and y+51, with the middle line centred on y.
        float top = y - lineHeight * (lines.length - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, top + i * lineHeight, textPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas, textX, textY, textScale, textRotate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Second finger down: record the starting spacing and angle, so the first move
                // compares against them.
                lastSpacing = spacing(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the drag continues from a finger that stays. If index 0
                // lifts, index 1 becomes the anchor, else index 0, so the text does not jump.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                // Two or more fingers scale and rotate from the first two; one finger moves the
                // text.
                if (event.getPointerCount() >= 2) {
                    double spacing = spacing(event), angle = angle(event);
                    // Skips scaling when the previous spacing is 0, to avoid dividing by zero;
                    // spacing going from 100 to 150 multiplies textScale by 1.5.
                    if (lastSpacing > 0) {
                        textScale *= (float) (spacing / lastSpacing);
                    }
                    // If the line between the fingers turns from 10 to 25 degrees, textRotate
                    // grows by 15.
                    textRotate += (float) (angle - lastAngle);
                    lastSpacing = spacing;
                    lastAngle = angle;
                } else {
                    // Rounded because the position is kept in whole pixels.
                    textX += Math.round(event.getX() - lastX);
                    textY += Math.round(event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            default:
                break;
        }
        // Any handled touch while there is text shows the compare button, if one was linked.
        if (compareBtn != null && !TextUtils.isEmpty(text)) {
            compareBtn.setVisibility(View.VISIBLE);
        }
        // Consumes every touch while touchable, so the view keeps getting the gesture's later
        // events.
        return true;
    }

    private static double spacing(MotionEvent e) {
        // Needs at least two pointers in the event.
        return Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static double angle(MotionEvent e) {
        // Angle in degrees of the line from pointer 0 to pointer 1, in -180..180.
        return Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
