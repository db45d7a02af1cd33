/*
 * Keeps a set of stickers in an insertion-ordered map keyed by increasing ids, draws them in that
 * order, and turns touches into selection, dragging, rotate-and-scale or deletion. ACTION_DOWN
 * hit-tests each sticker's delete, rotate and body rects to choose the mode and the current
 * sticker, ACTION_MOVE acts on that sticker once the finger has passed the touch slop, and
 * ACTION_UP or ACTION_CANCEL resets the mode. The dirty flag is raised on adds, moves and taps on
 * a selected sticker, and cleared when the selection is dropped.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedHashMap;
import java.util.Set;

public class StickerView extends View {

    /**
     * 添加多个贴片
     */
    private LinkedHashMap<Integer, StickerItem> stickerBank;
    /**
     * The sticker that drag and rotate gestures act on; only it is expected to have selected set.
     */
    private StickerItem currentSticker = null;// 当前贴片
    private StickerItem newSticker = null;

    /**
     * Pre-incremented before each insert, so the first id is 1 and ids are never reused, even
     * after clearStickers.
     */
    private int nextId = 0;// 下一个贴片的 ID

    private boolean moved;//是否移动了

    private float downX;//按下时的X
    private float downY;

    private Paint borderPaint = new Paint();
    private Paint fillPaint = new Paint();
    private Context context;
    private boolean dirty;

    private int mode;//操作模式
    /**
     * The mode ints 0 to 3 are stored in mode by ACTION_DOWN, and ACTION_MOVE branches on DRAG and
     * SCALE.
     */
    private static int MODE_NONE = 0;//空置模式
    private static int MODE_DRAG = 1;// 拖动
    private static int MODE_DELETE = 2;// 删除
    private static int MODE_SCALE = 3;// 旋转缩放

    private float lastX;// X 坐标
    private float lastY;

    private int touchSlop;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Movement within touchSlop on both axes, the boundary included, is ignored; beyond it moved
     * becomes true and the reference point jumps to the current position.
     */
    private void checkMoved(float x, float y) {
        if (Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {

        } else {
            moved = true;
            downX = x;
            downY = y;
        }
    }

    private void init(Context context) {
        this.context = context;
        mode = MODE_NONE;
        borderPaint.setColor(Color.RED);
        borderPaint.setAlpha(100);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();


        if (stickerBank == null) {
            stickerBank = new LinkedHashMap<>();
        }
    }

    /**
     * Lets each sticker release its resources before the map is emptied; the current sticker and
     * the id counter are left as they are.
     */
    public void clearStickers() {
        if (stickerBank != null && stickerBank.size() > 0) {
            Set<Integer> keys = stickerBank.keySet();
            for (Integer key : keys) {
                StickerItem sticker = stickerBank.get(key);
                sticker.release();
            }
            stickerBank.clear();
        }
    }

    /**
     * The new sticker gets the next id and becomes the selection, after the previous one is
     * deselected.
     */
    public void addSticker(Bitmap bitmap) {
        newSticker = new StickerItem(getContext());
        newSticker.init(bitmap, this);
        if (currentSticker != null) {
            currentSticker.selected = false;
        }
        stickerBank.put(++nextId, newSticker);
        currentSticker = newSticker;
        dirty = true;
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return stickerBank;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The draw filter turns on anti-aliasing and bitmap filtering for every sticker drawn in
        // this pass.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (stickerBank != null && stickerBank.size() > 0) {
            Set<Integer> keys = stickerBank.keySet();
            // Insertion order means later-added stickers are painted over earlier ones.
            for (Integer key : keys) {
                StickerItem sticker = stickerBank.get(key);
                sticker.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base result is kept only as a starting value for the hit test; this method always
        // returns true.
        boolean consumed = super.onTouchEvent(event);
        int action = event.getAction();
        float X = event.getX();
        float Y = event.getY();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //如果当前贴片未被选中，取消当前贴片
                if (currentSticker != null && !currentSticker.selected) {
                    currentSticker = null;
                    dirty = false;
                }
                // A tap without movement on the selected sticker still marks the view dirty.
                if (currentSticker != null && currentSticker.selected && !moved) {
                    dirty = true;
                }

                moved = false;
                mode = MODE_NONE;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                downX = X;
                downY = Y;
                int sId = -1;
                Set<Integer> keys = stickerBank.keySet();
                // All stickers are tested and each match overwrites the previous one, so the last
                // matching sticker in map order decides the mode; within one sticker the delete
                // rect wins over the rotate rect, and the rotate rect over the body.
                for (Integer key : keys) {
                    StickerItem item = stickerBank.get(key);
                    if (item.deleteRect.contains(X, Y)) {
                        sId = key;
                        mode = MODE_DELETE;
                        // 旋转缩放按钮
                    } else if (item.rotateRect.contains(X, Y)) {
                        consumed = true;
                        if (currentSticker != null) {
                            currentSticker.selected = false;
                        }
                        currentSticker = item;
                        currentSticker.selected = true;
                        mode = MODE_SCALE;//旋转
                        lastX = X;
                        lastY = Y;
                        // 拖动当前贴片
                    } else if (item.dstRect.contains(X, Y)) {
                        consumed = true;
                        if (currentSticker != null) {
                            currentSticker.selected = false;
                        }
                        currentSticker = item;
                        currentSticker.selected = true;
                        mode = MODE_DRAG;
                        lastX = X;
                        lastY = Y;
                    }
                }

                // A press that hits no rotate or body rect and sets no mode clears the current
                // selection.
                if (!consumed && currentSticker != null && mode == MODE_NONE) {
                    currentSticker.selected = false;
                    currentSticker = null;
                }

                // Ids start at 1, so -1 means no delete rect was hit; the sticker is removed from
                // the map and the mode reset at once.
                if (sId > 0 && mode == MODE_DELETE) {
                    stickerBank.remove(sId);
                    mode = MODE_NONE;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Until the slop is crossed, moves are ignored, which keeps small jitters in a tap
                // from dragging the sticker.
                checkMoved(X, Y);

                if (!moved) {
                    break;
                }

                if (mode == MODE_DRAG) {
                    float dx = X - lastX;
                    float dy = Y - lastY;
                    if (currentSticker != null) {
                        currentSticker.translate(dx, dy);
                        invalidate();
                    }
                    lastX = X;
                    lastY = Y;
                } else if (mode == MODE_SCALE) {
                    float dx = X - lastX;
                    float dy = Y - lastY;
                    if (currentSticker != null) {
                        // Receives the previous point and the delta since it; lastX/lastY then
                        // advance so each call sees only the new movement.
                        currentSticker.rotateAndScale(lastX, lastY, dx, dy);
                        invalidate();
                    }
                    lastX = X;
                    lastY = Y;
                }
                dirty = true;
                break;
            default:
                break;
        }
        return true;
    }
}
