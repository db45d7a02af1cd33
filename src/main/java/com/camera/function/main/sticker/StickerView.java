/*
 * Draws image stickers over the camera preview and lets the user delete, move, rotate-scale, or
 * scale them by corner handles with one finger. Stickers live in a LinkedHashMap and are drawn in
 * insertion order. Each gesture shares state across its touch events: ACTION_DOWN picks
 * `activeSticker` and a `touchMode`, ACTION_MOVE applies the movement since `lastX`/`lastY` to
 * that sticker, and ACTION_UP or ACTION_CANCEL toggles or clears selection and resets the mode. A
 * listener is told whenever stickers are deleted or cleared.
 */
package com.camera.function.main.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.camera.function.main.ui.CameraPreviewActivity;

import java.util.LinkedHashMap;

public class StickerView extends View {

    /**
     * These values are only compared with `touchMode`; MODE_NONE means no gesture is in progress.
     */
    private static int MODE_NONE = 0;
    private static int MODE_MOVE = 1;
    private static int MODE_DELETE = 2;
    private static int MODE_ROTATE = 3;
    private static int MODE_SCALE = 4;
    private static int MODE_SCALE_ALT = 5;

    private int touchMode;
    private float lastX, lastY;
    private Context context;
    private Paint borderPaint = new Paint();
    private Paint overlayPaint = new Paint();
    private Sticker activeSticker;
    /**
     * addSticker always uses key 1, so through that method the map holds at most one sticker.
     */
    private LinkedHashMap<Integer, Sticker> stickers = new LinkedHashMap();

    private OnDeleteStickerListener onDeleteListener;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public StickerView(Context context, AttributeSet set, int style) {
        super(context, set, style);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        touchMode = MODE_NONE;
        // border paint
        borderPaint.setColor(Color.RED);
        borderPaint.setAlpha(100);
    }

    /**
     * The delete listener fires once for the whole clear, even when the map was already empty.
     */
    public void clearStickers() {
        stickers.clear();
        invalidate();
        if (onDeleteListener != null)
            onDeleteListener.onDelete();
    }

    /**
     * The new sticker becomes `activeSticker` but starts unselected, and the one it replaces is
     * deselected too.
     */
    public void addSticker(Bitmap bitmap) {
        Sticker sticker = new Sticker(getContext());
        sticker.setImage(bitmap, this);
        if (activeSticker != null)
            activeSticker.selected = false;
        activeSticker = sticker;
        activeSticker.selected = false;
        // Requires this view to be created with a CameraPreviewActivity context; any other context
        // makes this cast throw.
        sticker.applyConfig(((CameraPreviewActivity) context).getPreviewManager().getStickerConfig());
        // Putting under an existing key replaces the old sticker and keeps its place in the
        // drawing order.
        stickers.put(1, sticker);
        invalidate();
    }

    /**
     * Returns the live map, so changes made by callers show up on the next redraw.
     */
    public LinkedHashMap<Integer, Sticker> getBank() {
        return stickers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(Integer key : stickers.keySet()) {
            stickers.get(key).draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts from View's own result; if nothing is hit on ACTION_DOWN and this stays false,
        // the view receives no more events for that gesture.
        boolean handlerConsumed = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch(action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int clickedKey = -1;
                // The loop has no break, so when several stickers match, the last one in map order
                // sets the mode. A delete is only recorded here and applied after the loop,
                // because removing during iteration over keySet would throw
                // ConcurrentModificationException.
                for(Integer key : stickers.keySet()) {
                    Sticker sticker = stickers.get(key);
                    if (sticker.deleteRect.contains(x, y)) { // delete button clicked
                        handlerConsumed = true;
                        // delete clicked sticker
                        clickedKey = key;
                        touchMode = MODE_DELETE;
                    } else if (sticker.rotateRect.contains(x, y)) { // rotate button clicked
                        handlerConsumed = true;
                        if (activeSticker != null)
                            activeSticker.selected = false;
                        activeSticker = sticker;
                        activeSticker.selected = true;
                        touchMode = MODE_ROTATE;
                        lastX = x;
                        lastY = y;
                    } else if (sticker.frame.contains(x, y)) { // sticker clicked
                        handlerConsumed = true;
                        activeSticker = sticker;
                        touchMode = MODE_MOVE;
                        lastX = x;
                        lastY = y;
                    } else if (sticker.topLeftTouchRect.contains(x, y)) { // scale clicked
                        handlerConsumed = true;
                        if (activeSticker != null)
                            activeSticker.selected = false;
                        activeSticker = sticker;
                        activeSticker.selected = true;
                        touchMode = MODE_SCALE;
                        lastX = x;
                        lastY = y;
                    } else if (sticker.bottomRightTouchRect.contains(x, y)) { // scale alt clicked
                        handlerConsumed = true;
                        if (activeSticker != null)
                            activeSticker.selected = false;
                        activeSticker = sticker;
                        activeSticker.selected = true;
                        touchMode = MODE_SCALE_ALT;
                        lastX = x;
                        lastY = y;
                    }
                }
                // A tap that hits no sticker deselects and clears the active sticker.
                if (!handlerConsumed && activeSticker != null && touchMode == MODE_NONE) {
                    activeSticker.selected = false;
                    activeSticker = null;
                    invalidate();
                }
                // Only positive keys can be deleted, which includes the key 1 used by addSticker.
                if(clickedKey > 0 ) {
                    if(touchMode == MODE_DELETE) {
                        // remove sticker
                        stickers.remove(clickedKey);
                        touchMode = MODE_NONE;
                        invalidate();
                        if (onDeleteListener != null)
                            onDeleteListener.onDelete();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
               if(touchMode == MODE_MOVE) {
                   // `lastX`/`lastY` are updated after every move, so each delta covers only the
                   // step since the previous event.
                   float dx = x - lastX;
                   float dy = y - lastY;
                   if (activeSticker != null) {
                       activeSticker.move(dx, dy);
                       invalidate();
                   }
                   lastX = x;
                   lastY = y;
               } else if(touchMode == MODE_ROTATE) {
                   float dx = x - lastX;
                   float dy = y - lastY;
                   if (activeSticker != null) {
                       activeSticker.scaleAndRotate(lastX, lastY, dx, dy);
                       invalidate();
                   }
                   lastX = x;
                   lastY = y;
               } else if(touchMode == MODE_SCALE) {
                   float dx = x - lastX;
                   float dy = y - lastY;
                   if (activeSticker != null) {
                       // The last argument picks the handle: 0 for the top-left rect and 1 for the
                       // bottom-right rect.
                       activeSticker.scaleByHandle(lastX, lastY, dx, dy, 0);
                       invalidate();
                   }
                   lastX = x;
                   lastY = y;
               } else if(touchMode == MODE_SCALE_ALT) {
                   float dx = x - lastX;
                   float dy = y - lastY;
                   if (activeSticker != null) {
                       activeSticker.scaleByHandle(lastX, lastY, dx, dy, 1);
                       invalidate();
                   }
                   lastX = x;
                   lastY = y;
               }
                // Moves are always reported as consumed so that the rest of the gesture keeps
                // arriving.
                handlerConsumed = true;
                 break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean onSticker;
                float _dx = x - lastX;
                float _dy = y - lastY;
                // `lastX`/`lastY` hold the last event position, so this tests only the final step.
                // For example, a down at (50,50) and an up at (60,70) with no move gives 10 and
                // 20, both under 100, so selection toggles.
                if(Math.abs(_dx) > 100F || Math.abs(_dy) > 100F) {
                    onSticker = false;
                } else {
                    onSticker = true;
                }
                if(onSticker) {
                    if (activeSticker != null)
                        activeSticker.selected = !activeSticker.selected;
                } else {
                    if(activeSticker != null)
                        activeSticker.selected = false;
                }
                touchMode = MODE_NONE;
                invalidate();
                // The end of a gesture is reported as not consumed.
                handlerConsumed = false;
                break;
            }
        }
        return handlerConsumed;
    }

    public void setOnDeleteSticker(OnDeleteStickerListener listener) {
        this.onDeleteListener = listener;
    }

    public interface OnDeleteStickerListener {
        public void onDelete();
    }
}
