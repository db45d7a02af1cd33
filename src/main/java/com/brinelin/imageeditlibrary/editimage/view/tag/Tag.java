/*
 * A FrameLayout that shows a text label with delete and rotate handles inflated from a layout. The
 * user drags it by its body and spins it by dragging the rotate handle. One shared touch listener
 * tells the body and the handle apart by the view tag strings set in initViews, moves the view by
 * raw-coordinate deltas, and reports events to an optional TagListener. Rotation is summed in a
 * field and applied through setRotation. onMeasure records the text width, which onLayout then
 * uses to widen the bounds it passes to its children and to build the border rects.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.util.EditImageIcons;
import com.brinelin.imageeditlibrary.editimage.view.MyTextView;

public class Tag extends FrameLayout {
    public TextView textView; //文字
    private int measuredWidth; //测量的宽度
    private int measuredHeight; //测量的高度
    private int maxEms; //最大字数

    private String textFont; //字体

    private float minSize; //最小字体

    private int textColor; // 字体颜色
    public boolean selected=false; //是否被选择
    public boolean kept;
    private boolean needDrawBorder; //是否需要绘制边框

    /**
     * Summed rotation in degrees, kept in step with setRotation by rotateBy and the rotate-handle
     * drag, and returned by getmRotation.
     */
    private float rotation; //图片旋转值
    private Context context;

    /**
     * Raw screen points of the rotate-handle drag, -1 until the first ACTION_DOWN on the handle.
     */
    private float rotateDownX = -1;
    private float rotateDownY = -1;
    private float rotateMoveX = -1;
    private float rotateMoveY = -1;

    /**
     * 基础矩形
     */
    private RectF borderRect; //外边框矩形
    private RectF innerRect; //内边框矩形

    private TagListener tagListener;
    private Paint borderPaint; //边框画笔
    private Paint strokePaint;

    /**
     * Width of the text view from the latest onMeasure; onLayout uses it to find the text's
     * center.
     */
    private int textMeasureWidth;

    /**
     * 边框内边距
     */
    private static int borderPadding;

    /**
     * Raw screen point of the body's ACTION_DOWN, used only to test whether the finger has left
     * the slop zone.
     */
    private float touchDownRawX = -1, touchDownRawY = -1;
    /**
     * Raw point of the previous body event. Each move shifts the view by the difference from this
     * point, which keeps the delta right even though the view moves under the finger.
     */
    private float lastRawX = -1, lastRawY = -1;
    /**
     * Set once a drag passes half the touch slop and reset on ACTION_UP; it decides between onMove
     * and onTagClick.
     */
    private boolean moved = false;
    private ImageView deleteView;
    private ImageView rotateView;
    private int borderColor;
    private int touchSlop;//最小位移阀值
    private final String logTag = "Tag";
    /**
     * Midpoint of the layout bounds in parent coordinates, recomputed on every onLayout.
     */
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    /**
     * Translation captured once in init, before any layout. getmTranslationX/Y return these
     * values, and onLayout offsets borderRect by them.
     */
    private float initialTranslationX;
    private float initialTranslationY;
    private String text;

    public Tag(Context context) {
        super(context);
        init(context);
    }

    public Tag(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Tag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        minSize = 5;
        needDrawBorder = true;
        initialTranslationX = getTranslationX();
        initialTranslationY = getTranslationY();
        scaleX = scaleY = 1;
        rotation = 0;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        // A ViewGroup skips onDraw by default; clearing this flag makes the onDraw override run.
        setWillNotDraw(false);
        initViews();
        initPaint();
        initBorderPadding();
        // The rects must exist before the first layout pass, because onLayout writes into them
        // directly.
        initRects();

    }

    public void initViews() {
        // Inflating with this view as root attaches the layout's views directly under this
        // FrameLayout. The cast means tv_tag must be a MyTextView in that layout.
        View tagLayout= LayoutInflater.from(context).inflate(R.layout.layout_tag, this);
        textView=(MyTextView) tagLayout.findViewById(R.id.tv_tag);
        deleteView=tagLayout.findViewById(R.id.iv_delete);
        rotateView=tagLayout.findViewById(R.id.iv_rotate);
        deleteView.setImageResource(EditImageIcons.getDeleteIconRes(context));
        rotateView.setImageBitmap(EditImageIcons.getRotateIconBitmap(context));

        // These tag strings are how the shared touchListener tells where a touch came from;
        // renaming one means changing the matching equals check.
        setTag("DraggableViewGroup");
        rotateView.setTag("iv_rotate");
        deleteView.setTag("iv_delete");
        // The body and the rotate handle share one listener; the delete handle uses a click
        // listener instead.
        setOnTouchListener(touchListener);
        rotateView.setOnTouchListener(touchListener);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag removes itself from its parent before notifying; a tag with no parent
                // ignores the click and sends no onDelete.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(Tag.this);
                    if (tagListener != null) {
                        tagListener.onDelete(Tag.this);
                    }
                }
            }
        });
    }

    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Dispatches on the tag strings set in initViews; a touch from any other view is
            // consumed without action.
            if (view.getTag().equals("DraggableViewGroup")) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.log(logTag, "sticker view action down");
                        // Raw coordinates are used because the view's own coordinates shift as it
                        // is dragged.
                        touchDownRawX = motionEvent.getRawX();
                        touchDownRawY = motionEvent.getRawY();
                        if (tagListener != null) {
                            tagListener.onTouchDown(Tag.this, touchDownRawX, touchDownRawY);
                        }
                        lastRawX = motionEvent.getRawX();
                        lastRawY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.log(logTag, "isMoved: " + moved);
                        // Until movement is confirmed, moves inside the threshold are dropped
                        // without updating lastRawX/Y, so the first real move covers the full
                        // distance from the down point. Example: slop 16 gives a threshold of 8; a
                        // 5 px move is ignored, then at 9 px the view shifts by all 9 px.
                        if (!moved) {
                            // Either axis passing half the slop counts as moved.
                            if (Math.abs(motionEvent.getRawX() - touchDownRawX) > touchSlop * 0.5f ||
                                    Math.abs(motionEvent.getRawY() - touchDownRawY) > touchSlop * 0.5f) {
                                moved = true;
                                Logger.log(logTag, "\u5224\u5b9a\u5df2\u7ecf\u53d1\u751f\u79fb\u52a8");
                            }
                            if (!moved) {
                                break;
                            }
                        }
                        Logger.log(logTag, "sticker view action move: " + moved);
                        float dx = motionEvent.getRawX() - lastRawX;
                        float dy = motionEvent.getRawY() - lastRawY;
                        // setX/setY change translation, not layout position, so a drag does not
                        // make the parent lay out again.
                        setX(getX() + dx);
                        setY(getY() + dy);
                        if (moved && tagListener != null) {
                            tagListener.onMove(Tag.this, dx, dy);
                        }
                        lastRawX = motionEvent.getRawX();
                        lastRawY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.log(logTag, "sticker view action up: " + moved);
                        // A gesture that never passed the threshold counts as a click.
                        if (!moved && tagListener != null) {
                            tagListener.onTagClick(Tag.this);
                        }
                        // Reset so the next gesture starts with the slop test again.
                        moved = false;
                        break;
                    default:
                        break;
                }
            } else if (view.getTag().equals("iv_rotate")) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.log(logTag, "iv_rotate action down");
                        // Handle coordinates are raw screen coordinates, matched by a screen-space
                        // center computed on each move.
                        rotateDownX = motionEvent.getRawX();
                        rotateDownY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.log(logTag, "iv_rotate action move");
                        rotateMoveX = motionEvent.getRawX();
                        rotateMoveY = motionEvent.getRawY();
                        int[] parentLoc = new int[2];
                        ((View) getParent()).getLocationOnScreen(parentLoc);
                        // getX/getY include translation, so the center follows drags; the default
                        // pivot is the view's middle, so rotation keeps this point fixed.
                        float screenCenterX = parentLoc[0] + getX() + getWidth() * 0.5f;
                        float screenCenterY = parentLoc[1] + getY() + getHeight() * 0.5f;

                        // atan2 gives each touch point's angle around the center in degrees, from
                        // -180 to 180, and their difference is the step. Example: center
                        // (100,100), down (200,100) is 0°, move (100,200) is 90°, so rotation
                        // grows by 90. Where a step crosses the left side of the center, atan2
                        // wraps and the step is off by about 360, which setRotation shows as the
                        // same angle.
                        double angleDown = Math.atan2(rotateDownY - screenCenterY, rotateDownX - screenCenterX) * 180 / Math.PI;
                        double angleMove = Math.atan2(rotateMoveY - screenCenterY, rotateMoveX - screenCenterX) * 180 / Math.PI;
                        rotation += (angleMove - angleDown);
                        //旋转view
                        setRotation(rotation);

                        Logger.log(logTag, "getRotation(): " + getRotation());
                        if (tagListener != null) {
                            tagListener.onRotate(Tag.this, rotation, (angleMove - angleDown));
                        }
                        // Moving the down point up to the move point makes each step relative to
                        // the previous move, so rotation builds up step by step.
                        rotateDownX = rotateMoveX;
                        rotateDownY = rotateMoveY;
                        postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.log(logTag, "iv_rotate action up");
                        break;
                    default:
                        break;
                }
            }
            // Always consumes the event, so the body and the handle keep receiving the rest of the
            // gesture.
            return true;
        }
    };

    /**
     * Adds to the stored rotation instead of setting it; setText uses this to undo and restore
     * rotation around a text change.
     */
    public void rotateBy(float angle) {
        rotation += angle;
        setRotation(rotation);
    }

    public void initPaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(Color.GREEN);
        // Copying strokePaint carries over anti-aliasing and the round join and cap, before style,
        // width and color are overridden.
        borderPaint = new Paint(strokePaint);
        borderColor = Color.BLACK;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(borderColor);
        textColor = Color.BLACK;
    }

    public void initBorderPadding() {
        // borderPadding is static, so each instance writes the same 30 into one value shared by
        // all tags.
        borderPadding = 30;
    }

    public void initRects() {
        innerRect = new RectF();
        borderRect = new RectF();
    }

    public boolean isNeedDrawBorder() {
        return needDrawBorder;
    }

    public RectF getBorderRectF() {
        return borderRect;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTextFont() {
        return textFont;
    }

    public int getmMaxEms() {
        return maxEms;
    }

    public float getmRotation() {
        return rotation;
    }

    public float getmScaleX() {
        return scaleX;
    }

    public float getmScaleY() {
        return scaleY;
    }

    /**
     * Returns the translation captured in init, not the current one.
     */
    public float getmTranslationX() {
        return initialTranslationX;
    }

    public float getmTranslationY() {
        return initialTranslationY;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        Logger.log(logTag, "onDraw()");
        Logger.log(logTag, "getX(): " + getX());
        Logger.log(logTag, "getY(): " + getY());
        Logger.log(logTag, "getLeft(): " + getLeft());
        Logger.log(logTag, "getTop(): " + getTop());
        Logger.log(logTag, "getRight(): " + getRight());
        Logger.log(logTag, "getBottom(): " + getBottom());
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Adds the text view's x to its measured width and halves the sum by a right shift.
        // Example: x 20 and width 100 give (20+100)>>1 = 60.
        int textCenterX = (Math.round(textView.getX()) + textMeasureWidth) >> 1;

        centerX = 0.5f * (left + right);
        centerY = 0.5f * (top + bottom);

        // Distance on x from this view's center (getX includes translation) to textCenterX,
        // rounded. Example: getX 0, width 200, textCenterX 60 gives 40, and half of it, 20, is
        // added to each side.
        int widthDiff = Math.round(getX() + getWidth() * 0.5f - textCenterX);
        Logger.log(logTag, "dx: " + widthDiff);
        // Widens the bounds by half of widthDiff on each side, then shifts the result by the
        // initial translation; a negative widthDiff narrows it instead, and -3 >> 1 is -2.
        borderRect.set(left - (widthDiff >> 1), top, right + (widthDiff >> 1), bottom);
        borderRect.offset(initialTranslationX, initialTranslationY);
        // Lays the children out again against the widened bounds; FrameLayout.onLayout only places
        // children and does not change this view's own left and right.
        super.onLayout(changed, left - (widthDiff >> 1), top, right + (widthDiff >> 1), bottom);
        // Insets borderRect by borderPadding on all four sides; with padding 30, a border 200 wide
        // gives an inner rect 140 wide.
        innerRect.set(borderRect.left + borderPadding, borderRect.top + borderPadding,
                borderRect.right - borderPadding, borderRect.bottom - borderPadding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the children first, so the text view's measured width is ready below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // Stored for the next onLayout; 0 if the text view does not exist yet.
        textMeasureWidth = this.textView != null ? this.textView.getMeasuredWidth() : 0;
        Logger.log(logTag, "mTextMeasureWidth: " + textMeasureWidth);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setColor(int color) {
        textColor = color;
        textView.setTextColor(textColor);
        invalidate();
    }

    public void setFont(String textFont) {
        this.textFont = textFont;
        // A null font name is stored but keeps the current typeface; otherwise the typeface is
        // loaded from the app's assets by that path.
        if (this.textFont != null) {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), this.textFont));
            invalidate();
        }
    }

    public void setNeedDrawBorder(boolean needDrawBorder) {
        this.needDrawBorder = needDrawBorder;
        // The handles are shown only while the border is on; GONE also takes them out of layout.
        if (this.needDrawBorder) {
            deleteView.setVisibility(VISIBLE);
            rotateView.setVisibility(VISIBLE);
        } else {
            deleteView.setVisibility(GONE);
            rotateView.setVisibility(GONE);
        }
        invalidate();
    }

    public void setOnTagTouchListener(TagListener tagListener) {
        if (this.tagListener != tagListener) {
            this.tagListener = tagListener;
        }
    }

    public void setText(String text) {
        this.text = text;
        // Rotation is set to zero around the text change and restored afterward, so the field ends
        // as it began. Example: at 30°, rotateBy(-30) gives 0, then rotateBy(30) gives 30 again.
        final float currentRotation = rotation;
        rotateBy(-rotation);
        textView.setText(this.text);
        rotateBy(currentRotation);
        // New text changes the measured width, so a new layout pass is requested to recompute the
        // border.
        requestLayout();
        invalidate();
    }

    /**
     * Like setFont, but loads from a file path; any failure while loading is swallowed and the old
     * typeface stays, though textFont already holds the new name.
     */
    public void setTypeface(String textFont) {
        try {
            this.textFont =textFont;
            if (this.textFont != null) {
                textView.setTypeface( Typeface.createFromFile(this.textFont));
                invalidate();
            }
        } catch(Exception e) {
        }
    }

    /**
     * Callbacks for the tag's gestures; each call site checks for a null listener first. onRotate
     * gets the summed rotation and the latest step in degrees.
     */
    interface TagListener {
        void onTouchDown(Tag tag, float rawX, float rawY);

        void onMove(Tag tag, float dx, float dy);

        void onTagClick(Tag tag);

        void onRotate(Tag tag, float rotation, double angle);

        void onDelete(Tag tag);
    }
}
