/*
 * Composes a frame preview offscreen: a frame drawable, a transparent window cut into it, the
 * source image inside that window and, in mode 2, a semi-transparent overlay on top, all painted
 * into a view-sized ARGB bitmap that onDraw then copies to the screen. setBitmap and onSizeChanged
 * both feed updateRect, which centres the window for the bitmap size, resets the pan/zoom matrix
 * and sizes the drawable with padding. Touch input pans and pinch-zooms the matrix, but only while
 * currentStatus is 2, and getFrameCanvasBitmap crops the last composed bitmap to the frame bounds
 * or the window. The rects, matrix, paints and offscreen bitmap are shared by the draw, touch and
 * export paths, and release nulls them.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;

public class FrameView extends View {
    private static final String TAG = "FrameView";
    private int screenWidth;//屏幕的宽度
    private int screenHeight;//屏幕的高度
    private int titleBarHeight;
    private int bottomBarHeight;

    // 优化 相框
    private int optimizationFrame = -1;

    // 填充相框
    private int fillPosition = -1;

    private boolean fillIsColor = false;

    // 0 :无或 未初始化， 1, 相框模式，2 优化模式
    private int currentStatus = 0;// 初始化为 0

    /**
     * Wraps frameBitmap once createFrameBitmap has run; every drawing step in onDraw targets this
     * canvas rather than the view's own canvas.
     */
    private Canvas frameCanvas;// 相框画布
    private Bitmap frameBitmap;// 相框 bitmap

    private Bitmap optimizedBitmap;// 优化图片
    private Bitmap sourceBitmap;// 原图

    /**
     * Configured with DST_IN, which keeps the existing pixels only where the drawn source is
     * opaque.
     */
    private Paint xferPaint = new Paint();
    private Paint alphaPaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private Paint clearPaint;// 清屏
    private Paint strokePaint = new Paint();

    // 相框 Rect
    private RectF frameRect = new RectF();
    // 填充区域
    private RectF fillRect = new RectF();
    // 相框边界
    private Rect frameBounds = new Rect();

    /**
     * Stays -1 until onSizeChanged or setWidth supplies a value; isSizeUnset checks for this
     * sentinel before frame geometry is used.
     */
    private int width = -1;// 控件宽度
    private int height = -1;

    // 图片的 宽
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * A single instance reused by midPoint(event), which overwrites it in place; it is the pivot
     * point for pinch scaling.
     */
    private PointF midPoint = new PointF();// 两指中点的坐标

    // 记录图片在矩阵上的移动和旋转参数
    private Matrix matrix;
    // 保存单点触摸点的坐标
    private float lastX;
    private float lastY;
    // 保存双指触摸两点之间的距离
    private float lastDistance;
    // 缩放因子
    private float scale = 1f;
    // 旋转前的角度
    private float lastAngle;
    // 最小缩放比例
    private float minScale = 0.2f;

    // 是否已经拖动
    private boolean moved;
    /**
     * Platform minimum finger travel, in pixels, before a touch counts as a drag; checkMoved
     * compares against it.
     */
    private int touchSlop;// 是否拖动

    private FrameHelper frameHelper;// 相框工具类

    private Context context;

    private Drawable frameDrawable;

    /**
     * Mode 1 shows the frame drawable and crops exports to frameBounds; mode 2 is tested as a
     * literal elsewhere.
     */
    private static final int STATUS_FRAME = 1;//相框模式

    /**
     * Gap in pixels between the image window and the outer frame bounds, also used as the inset
     * when the bitmap is as large as the screen.
     */
    public float framePadding;

    private enum TouchMode {NONE, DRAG, ZOOM}

// ------------ 触摸模式，初始化N，拖动D，缩放大Z
    private TouchMode touchMode = TouchMode.NONE;

    public FrameView(Context context) {
        super(context);
        init(context);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor, so all paints, the matrix, the padding and the screen metrics
     * are ready before the first size change or draw.
     */
    private void init(Context context) {
        this.context = context;
        matrix = new Matrix();
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));//取,显示,下一图
        strokePaint.setStyle(Paint.Style.STROKE);//设置画笔STROKE线
        strokePaint.setColor(Color.GREEN);//设置画笔strokePaint的颜色
        strokePaint.setStrokeWidth(4F);//设置画笔strokePaint的线宽
        alphaPaint.setAntiAlias(true);
        // 0.8 of 255 truncates to 204, so the overlay drawn with this paint is about 80% opaque.
        alphaPaint.setAlpha((int) (.8F * 255));
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        // filter为true，在图片精细处理。比如放大以后，图片不会模糊。
        bitmapPaint.setFilterBitmap(true);

        framePadding = DimenUtil.dp2px(this.context, 8F);

        initPaints();

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // These bar heights are subtracted from the screen height to get the vertical space
        // compared against the bitmap height in the drawing methods.
        titleBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
        bottomBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.edit_image_bottom_bar_height);


    }

    /**
     * 清屏
     * @param canvas canvas
     */
    private void drawClear(Canvas canvas) {
        // clearPaint uses the CLEAR transfer mode, so painting the whole canvas wipes the previous
        // frame to fully transparent pixels.
        canvas.drawPaint(clearPaint);
    }

    /**
     * Moves the matrix by the finger's travel since the last event and then makes the current
     * point the new reference, so each call adds only the incremental delta.
     */
    private void dragImage(MotionEvent event) {
        if (sourceBitmap != null) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);//为了控制图片能随手指移动
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
        }
    }

    /**
     * The flag is sticky: once any event lies at least touchSlop from lastX/lastY it stays true
     * until ACTION_UP clears it.
     */
    private boolean checkMoved(float x, float y) {
        if (Math.abs(x - lastX) >= touchSlop || Math.abs(y - lastY) >= touchSlop) {
            moved = true;
        }
        return moved;
    }

    /**
     * 边框
     * @param canvas canvas
     */
    private void drawFrameBorder(Canvas canvas) {

        // Runs only in frame mode with a drawable set; the drawable is painted first, then the
        // window rect is filled with the CLEAR paint to cut a transparent hole for drawImage.
        if (frameDrawable != null&&currentStatus == STATUS_FRAME) {
            frameDrawable.draw(canvas);
            //如果图片的大于屏幕就自适应
            if (sourceBitmap.getWidth() >= screenWidth) {
                frameRect.left = framePadding;
                frameRect.right = sourceBitmap.getWidth() - framePadding;
            }

            if (sourceBitmap.getHeight() >= (screenHeight - titleBarHeight - bottomBarHeight)) {
                frameRect.top = framePadding;
                frameRect.bottom = sourceBitmap.getHeight() - framePadding;
            }
            // Switching to FILL makes the CLEAR paint erase the whole window area; the style is
            // set back to STROKE afterwards because the same paint also wipes the full canvas in
            // drawClear.
            clearPaint.setStyle(Paint.Style.FILL);// 画实心
            canvas.drawRect(frameRect, clearPaint);
            clearPaint.setStyle(Paint.Style.STROKE);// 画空心
        }
    }

    /**
     * 缩放
     * @param event event
     */
    private void zoomImage(MotionEvent event) {
        // Applies the ratio between the current and previous finger spacing as a scale around the
        // pinch midpoint, and keeps the running total in the scale field.
        if (sourceBitmap == null) {
            return;
        }

        if (event.getPointerCount() >= 2) { // 两个手指
            // 获取最新两指之间的距离
            float newDistance = spacing(event);
            float scale = newDistance / lastDistance;
            Logger.logDebug(TAG, "dScale: " + scale);
            // The widths cancel, so this tests whether the new total scale drops below minScale:
            // at a total of 0.25, a pinch that halves the spacing gives 0.125, which is rejected,
            // and lastDistance is left unchanged.
            if ((bitmapWidth * this.scale * scale) / bitmapWidth < minScale) {
                Logger.logDebug(TAG, "小于最小缩放比例");
                return;
            }

            // postScale is applied after the existing translation, so the zoom pivots on the
            // screen point between the fingers rather than the bitmap origin.
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            this.scale *= scale;
            lastDistance = newDistance;
            Logger.logDebug(TAG, "mScale: " + this.scale);
            //重绘图片
            invalidate();
        }
    }

    //--------------------------------------

    /**
     * 手势，两指之间的距离
     *
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; for (0,0) and (30,40) it returns 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 手势，取中点
     * @param event event
     * @return PointF
     */
    private PointF midPoint(MotionEvent event) {
        // Averages the two pointer positions into the shared midPoint object and returns that same
        // object.
        float x = (event.getX(0) + event.getX(1)) * 0.5f;
        float y = (event.getY(0) + event.getY(1)) * 0.5f;
        midPoint.set(x, y);
        return midPoint;
    }


    /**
     * 画图片
     * @param canvas canvas
     */
    private void drawImage(Canvas canvas) {

        // If the bitmap is at least as wide as the screen, or as tall as the space between the
        // bars, the window on that axis is inset by framePadding from the bitmap's own edges: with
        // a 1080-px-wide bitmap and a padding of 24, left becomes 24 and right 1056.
        if (sourceBitmap == null) return;
        //如果图片的大于屏幕就自适应
        if (sourceBitmap.getWidth() >= screenWidth) {
            frameRect.left = framePadding;
            frameRect.right = sourceBitmap.getWidth() - framePadding;
        }

        if (sourceBitmap.getHeight() >= (screenHeight - titleBarHeight - bottomBarHeight)) {
            frameRect.top = framePadding;
            frameRect.bottom = sourceBitmap.getHeight() - framePadding;
        }
        // Nothing is drawn until the view size is known, because the window is positioned from the
        // view size.
        if (isSizeUnset()) return;

        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }

        // Clipping to the window keeps a panned or zoomed image from spilling over the frame.
        canvas.save();
        canvas.clipRect(frameRect);
        // Outside mode 2 the bitmap is stretched to fill the window; in mode 2 it is placed by the
        // touch-driven matrix.
        if (currentStatus != 2) {
            canvas.drawBitmap(sourceBitmap, null, frameRect, bitmapPaint);
        } else {
            canvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
        }
        canvas.restore();
    }

    /**
     * 创建相框 bitmap
     */
    private void createFrameBitmap() {
        // Allocates a view-sized ARGB_8888 buffer and binds frameCanvas to it; a zero dimension
        // leaves the previous buffer in place.
        if (width == 0 || height == 0) return;
        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBitmap);//创建一个同大的画布
    }

    /**
     * 画优化图片
     * @param canvas canvas
     */
    private void drawOptimization(Canvas canvas) {
        // Only in mode 2: the overlay is drawn at the rounded top-left of fillRect through the
        // 80%-alpha paint, over the image already in the buffer.
        if (optimizedBitmap == null || currentStatus != 2) return;

        canvas.save();
        canvas.drawBitmap(optimizedBitmap, Math.round(fillRect.left), Math.round(fillRect.top), alphaPaint);
        canvas.restore();
    }

    /**
     * 两指连线的角度
     *
     * @param event
     * @return
     */
    private float angle(MotionEvent event) {
        // Angle of the line from pointer 1 to pointer 0 in degrees, from -180 to 180, as given by
        // atan2.
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 更新 RECT
     */
    private void updateRect() {

        // The order matters: centerFrame sets frameRect and resets the matrix, then the fill area
        // copies it and computeBounds derives the drawable bounds from it.
        if (sourceBitmap == null) {
            Logger.logDebug(TAG, "updateRectF() mBitmap = null");
            return;
        }

        centerFrame();//初始化(设置)相框的位置
        setFillRect(frameRect);
        computeBounds(frameRect);
        if (frameDrawable != null) {
            frameDrawable.setBounds(frameBounds);
        }

    }

    /**
     * 初始化相框
     */
    private void centerFrame() {
        //把相框放在中间
        frameRect.left = (width * 0.5f) - (bitmapWidth * 0.5f);//宽度一半
        // Centres the bitmap-sized window in the view: for a 1080×1600 view and an 800×600 bitmap
        // this gives left 140, top 500, right 940 and bottom 1100.
        frameRect.top = (height * 0.5f) - (bitmapHeight * 0.5f);//高度一半
        frameRect.right = frameRect.left + bitmapWidth;//（左边+图片宽度）
        frameRect.bottom = frameRect.top + bitmapHeight;//（顶部+图片高度）
        // Discards earlier pan and zoom and starts the matrix at the window's top-left, so mode-2
        // drawing begins aligned with the window.
        matrix.reset();//还原矩阵阶段性旋转数据
        matrix.postTranslate(frameRect.left, frameRect.top);//设置相框起点
    }

    //----------------- API

    public int setCurrentStatus(int status) {
        // Takes 0, 1 or 2; the value is stored unchecked and the same value is returned.
        currentStatus = status;
        return status;
    }

    /**
     * Recycles a non-null bitmap that is not yet recycled; any exception thrown while recycling is
     * swallowed.
     */
    protected void recycleBitmap(Bitmap b) {
        try {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        } catch (Exception e) {

        }

    }

    public void setFillRect(RectF rect) {
        fillRect.set(rect);
    }

    /**
     * True while either dimension still holds -1; setWidth can store 0, which does not count as
     * unset.
     */
    public boolean isSizeUnset() {
        return width == -1 || height == -1;
    }

    /**
     * 回收
     */
    public void release() {
        // Recycles the three bitmaps and nulls the drawable, helper, canvas, rects, matrix and
        // paints, so the view must not be drawn, resized or touched afterwards.
        recycleBitmap(optimizedBitmap);
        recycleBitmap(frameBitmap);
        recycleBitmap(sourceBitmap);
        frameDrawable = null;
        if (frameHelper != null) {
            frameHelper.recycleAll();
            frameHelper = null;
        }
        context = null;
        if (frameCanvas != null) {
            frameCanvas.setBitmap(null);
            frameCanvas = null;
        }
        matrix = null;
        frameRect = null;
        fillRect = null;
        frameBounds = null;
        xferPaint = null;
        alphaPaint = null;
        bitmapPaint = null;
        clearPaint = null;
        strokePaint = null;
    }

    /**
     * 计算边框
     *
     * @param rect
     */
    public void computeBounds(RectF rect) {
        // Grows the rect by framePadding on every side and rounds to whole pixels: a window from
        // 140 to 940 with padding 24 becomes bounds from 116 to 964.
        int left = Math.round(rect.left - framePadding);
        int top = Math.round(rect.top - framePadding);
        int right = Math.round(rect.right + framePadding);
        int bottom = Math.round(rect.bottom + framePadding);
        frameBounds.set(left, top, right, bottom);
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public int getFillPosition() {
        return fillPosition;
    }

    /**
     *  截取 bitmap
     * @return bitmap
     */
    public Bitmap getFrameCanvasBitmap() {
        // Returns a new bitmap cut from the last composed buffer, or null if the buffer is missing
        // or recycled, or the requested region falls outside it.
        Bitmap result;
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            return null;
        } else {
            if (currentStatus == FrameView.STATUS_FRAME) {
                // In frame mode the crop is the padded frame bounds clipped to the buffer, so a
                // frame that partly leaves the view is trimmed rather than rejected.
                Rect crop = new Rect(frameBounds);
                if (!crop.intersect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight())) {
                    return null;
                }
                return Bitmap.createBitmap(frameBitmap, crop.left, crop.top, crop.width(), crop.height());
            } else if (frameRect.left < 0 || frameRect.top < 0 || frameRect.left + frameRect.width() > frameBitmap.getWidth() || frameRect.top + frameRect.height() > frameBitmap.getHeight()) {
                // In the other modes the window must lie entirely inside the buffer; any overhang
                // yields null instead of a partial crop.
                result = null;
            } else {
                result = Bitmap.createBitmap(frameBitmap, Math.round(frameRect.left), Math.round(frameRect.top), Math.round(frameRect.width()), Math.round(frameRect.height()));
            }
            return result;
        }
    }

//--------------------------------------------  系统回调

    @Override
    protected void onDraw(Canvas canvas) {
        // Each pass wipes the offscreen buffer, then draws the frame with its cut-out, the image
        // and the overlay, in that order, so later layers sit on top.
        super.onDraw(canvas);
        drawClear(frameCanvas);
        drawFrameBorder(frameCanvas);//画相框/线
        drawImage(frameCanvas);// 画图片
        drawOptimization(frameCanvas);// 画优化图片
        // The buffer is checked only before the final copy, which is the single drawing step on
        // the view's own canvas.
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(frameBitmap, 0F, 0F, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.logDebug(TAG, "onLayout()");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.logDebug(TAG, "onMeasure()");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the new size, recomputes the window and bounds, and reallocates the buffer; an
        // OutOfMemoryError here is caught and ignored, which can leave no buffer, and onDraw then
        // skips the copy.
        try {
            super.onSizeChanged(w, h, oldw, oldh);
            Logger.logDebug(TAG, "onSizeChanged()");
            this.width = w;
            this.height = h;
            Logger.logDebug(TAG, "mWidth； " + width);
            Logger.logDebug(TAG, "mHeight； " + height);
            updateRect();
            createFrameBitmap();
            invalidate();
        } catch (OutOfMemoryError e) {

        }

    }

    /**
     * @param event event
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the whole gesture.
        float x = event.getX();//event.getX
        float y = event.getY();//event.getY
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                touchMode = TouchMode.DRAG;// 拖动
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.logDebug(TAG, "ACTION_POINTER_DOWN");
                touchMode = TouchMode.ZOOM;
                // The starting spacing and midpoint are recorded when the second finger lands;
                // zoomImage measures each later move against them.
                lastDistance = spacing(event);//获取两点之间的距离
                lastAngle = angle(event);//旋转
                midPoint = midPoint(event);
                break;
            case MotionEvent.ACTION_UP:// 手指离开屏幕后，重置触摸模式


                // Touch mode returns to NONE only if the finger passed the slop; a tap leaves the
                // DRAG or ZOOM mode as it was.
                if (moved) {
                    touchMode = TouchMode.NONE;
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Before the slop is passed, a move is ignored unless it crosses the slop in mode
                // 2; once moved is true the condition short-circuits, and later moves go straight
                // to drag or zoom until ACTION_UP.
                if (!moved && (!checkMoved(x, y) || currentStatus != 2)) {
                    Logger.logDebug(TAG, "ACTION_MOVE: 没有发生移动， 或者不是 相框模式");
                    break;
                } else {
                    switch (touchMode) {
                        case DRAG:
                            dragImage(event);
                            break;
                        case ZOOM:
                            zoomImage(event);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Passing the same bitmap again only redraws. A new one resets the dimensions and the
            // FrameHelper, and the frame rect is recomputed once the view size is known.
            if (sourceBitmap != bitmap) {
                sourceBitmap = bitmap;
                bitmapWidth = sourceBitmap.getWidth();
                bitmapHeight = sourceBitmap.getHeight();
                frameHelper = new FrameHelper(this, bitmapWidth, bitmapHeight);
                if (!isSizeUnset()) {
                    updateRect();
                }
            }
            invalidate();
        }
    }

    /**
     *  设置相框图片的 category
     * @param category category
     */
    public void setCategory(String category) {
        // Ignored until setBitmap has created the helper.
        if (frameHelper != null) {
            frameHelper.setCategory(category);
        }
    }

    public void setFillIsColor(boolean fillIsColor) {
        this.fillIsColor = fillIsColor;
    }

    public void setHeight(int height) {
        // Only positive values are stored; zero or negative leaves the current height.
        if (height > 0) {
            this.height = height;
        }
    }

    /**
     * 设置优化相框
     * @param position position
     */
    public void setOptimizationFrame(int position) {
        // Switches to mode 2, drops the frame drawable and fill position, and, if a helper exists,
        // asks it for the frame at position + 1 to use as the overlay.
        optimizationFrame = position;
        currentStatus = 2;// 优化
        fillPosition = -1;
        frameDrawable = null;
        if (frameHelper != null) {
            frameHelper.setPosition(optimizationFrame + 1);
            frameHelper.loadFrameBitmaps();//截图
            optimizedBitmap = frameHelper.getFrameBitmap();
        }
        invalidate();
    }

    public void setWidth(int width) {
        // Zero is accepted here, unlike setHeight; createFrameBitmap then skips allocation.
        if (width >= 0) {
            this.width = width;
        }
    }

    /**
     * 初始化
     */
    private void initPaints() {
        // Anti-aliased CLEAR paint shared by the full wipe and the window cut-out; its style is
        // switched between STROKE and FILL by drawFrameBorder.
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);//抗锯齿提高绘图质量
        clearPaint.setStyle(Paint.Style.STROKE);//设置为画空心
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//效果为不显示图像
    }
}
