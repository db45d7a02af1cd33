/*
 * Lets the user paint, erase or lay a mosaic over an image using three bitmaps. baseBitmap holds
 * the image as an ImageViewTouch shows it, mosaicBitmap holds solid blocks sampled from it, and
 * paintBitmap receives strokes in image coordinates. Until setBaseImage or setBitmap has run there
 * is no paint layer, so onDraw draws nothing; both build the mosaic first, which sets imageWidth
 * and imageHeight, and then size the paint layer from them. A single finger adds a DoodleStroke
 * whose path grows on each move and is redrawn by drawPaths, and lifting the finger copies the
 * paint layer into savedBitmap. Two fingers scale and pan displayRect, the rectangle that onDraw
 * stretches both layers into and that touches are mapped back through.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.helper.MotionEventUtils;
import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.camera.function.main.sticker.RectTransform;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * 马赛克每一块的大小是正方体形的，用边的像素大小来表示
 */
public class DoodleView extends View {

    // 为true时尺寸变化后重建画布和马赛克图片
    public boolean canvasReady = false;
    /**
     * Image coordinates: it spans the previous and current touch points and is then widened in
     * ACTION_MOVE; drawPaths clips every stroke to it.
     */
    private final RectF mDirtyRect = new RectF();// 画笔笔画的矩形
    private int viewWidth, viewHeight;
    /**
     * Hold the last point added to the path; they are moved forward after each ACTION_MOVE, not
     * only on ACTION_DOWN.
     */
    private float downX, downY; //down点的坐标
    private Bitmap mainBitmap; // 主图
    private Bitmap paintBitmap; //用于绘图的bitmap
    private Bitmap baseBitmap; // 绘图操作的图片
    private Bitmap mosaicBitmap; //马赛克图片
    private Canvas paintCanvas = null; //paintBitmap对应的canvas
    private Canvas mosaicCanvas; //mosaicBitmap对应的Canvas
    private Paint erasePaint; //擦除笔
    private Paint doodlePaint; //绘制和马赛克的画笔
    private Paint strokePaint;  //绘制笔画的画笔
    private Mode mode = Mode.DOODLE;
    private Path currentPath;   //当前画笔路径
    /**
     * Only the strokes of the gesture in progress; the list is cleared on ACTION_UP once the paint
     * layer has been copied to savedBitmap.
     */
    private List<DoodleStroke> strokes; //缓存画笔路径
    /**
     * Copy of the paint layer taken when the last gesture ended, drawn back onto paintCanvas at
     * the next ACTION_DOWN.
     */
    private Bitmap savedBitmap; //缓存已绘制的图像
    private PaintFlagsDrawFilter drawFilter;
    private int[] mosaicPixels; //存储马赛克图片的像素点
    private ImageViewTouch imageViewTouch;  //提供图片的矩阵和范围
    private RectF bitmapRect; //缩放时显示的主view的矩形边界
    private boolean isDoodle = true;  //判断是否处理涂鸦触摸
    /**
     * Edge length of one mosaic block, in pixels.
     */
    private int mosaicSize;  //每块的大小
    private int color;
    private float eraserStrokeWidth;
    private float mosaicStrokeWidth;
    private PorterDuffXfermode srcInXfermode;     //马赛克时用的参数
    private PorterDuffXfermode clearXfermode;     //擦除时用的参数
    /**
     * Cleared on ACTION_POINTER_UP, while pinching stays set until ACTION_UP, so the finger left
     * after a pinch cannot start drawing.
     */
    private boolean multiTouch = false;
    private boolean pinching = false;   //双指捏紧状态标志位
    private float lastPinchDistance; //上次两指捏紧状态两点的距离
    private PointF lastMidPoint;    //上次两指捏紧状态的中点
    /**
     * View-coordinate rectangle that onDraw stretches both layers into; getGridMosaic copies
     * bitmapRect into it, and pinching scales and moves it.
     */
    private RectF displayRect = new RectF();//store the bitmap current position
    private float zoomScale = 1; //the bitmap current scale
    /**
     * Compared with zoomScale, the displayed width divided by imageWidth.
     */
    private float maxZoom = 4; //the bitmap max scale
    private DoodleTouchListener touchListener;
    private ImageView commitButton; //完成按钮
    private FrameLayout compareLayout; //比较
    /**
     * Set by getGridMosaic, either from the ImageViewTouch bitmap rectangle or from the view size;
     * they size the paint and mosaic bitmaps.
     */
    private int imageWidth, imageHeight;
    private CornerPathEffect cornerEffect;   //边角效果
    private DiscretePathEffect discreteEffect;   //描边效果
    private ComposePathEffect composeEffect; //组合上面两种path效果

    public DoodleView(Context context) {
        super(context);
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        init(context);
    }

    //更新包含目标绘图矩形的大小
    private void updateDirtyRect(float eventX, float eventY) {
        mDirtyRect.left = Math.min(downX, eventX);
        mDirtyRect.right = Math.max(downX, eventX);
        mDirtyRect.top = Math.min(downY, eventY);
        mDirtyRect.bottom = Math.max(downY, eventY);
    }

    //初始化数据
    private void init(Context cxt) {
        initPaints(cxt);
        // The mosaic block edge comes from DimenUtil.dpToPx for 7, rounded to whole pixels.
        mosaicSize = Math.round(DimenUtil.dpToPx(cxt, 7));
        // Sets anti-aliasing and bitmap filtering on every paint drawn through a canvas that
        // carries this filter.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokes = new ArrayList<>();
    }

    /**
     * recycle the bitmap
     */
    private void recycleBitmap(Bitmap b) {
        // Skips null or already recycled bitmaps, so it can be called on fields that were never
        // filled.
        try {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 处理图片的缩放，current when use touch
     */
    private void handleZoom(MotionEvent event) {
        // Needs both pointers and the spacing recorded at ACTION_POINTER_DOWN; the factor is the
        // ratio of the new spacing to the last one.
        if (displayRect == null || event.getPointerCount() < 2) {
            return;
        }

        float pinchDistance = MotionEventUtils.spacing(event);
        zoomScale = displayRect.width() / imageWidth;
        float scaleFactor = pinchDistance / lastPinchDistance;


        // Past maxZoom only shrinking is allowed: forcing zoomScale to 0 lets the check below
        // pass. E.g. width 2500 over image 500 gives 5; a factor of 0.9 still scales, but 1.1 does
        // not.
        if (scaleFactor < 1 && zoomScale > maxZoom) {
            zoomScale = 0;//still allow zooming out beyond the max scale
        }

        if (zoomScale <= maxZoom) {
            RectTransform.scaleRect(displayRect, scaleFactor);
        }

        // Storing the spacing makes every move apply only the change since the previous move.
        lastPinchDistance = pinchDistance;
    }

    //重建画布
    private void rebuildCanvas() {
        Logger.log("DoodleView", "mWidth = " + viewWidth);
        Logger.log("DoodleView", "mHeight = " + viewHeight);
        if (viewWidth <= 0 || viewHeight <= 0) { //宽高无效时不做处理
            Logger.log("DoodleView", "mWidth <= 0 || mHeight <= 0");
            return;
        }
        // The image size is known only after getGridMosaic has run.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        Bitmap oldPaint = paintBitmap;
        // The paint layer is sized to the image, like setBaseImage and setBitmap, since strokes
        // are stored in image coordinates; the previous layer is scaled into the new one.
        paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(paintBitmap);
        if (oldPaint != null && !oldPaint.isRecycled()) {
            paintCanvas.drawBitmap(oldPaint, null, new Rect(0, 0, imageWidth, imageHeight), null);
        }
        // The old layer is recycled only after its content has been scaled into the new one.
        recycleBitmap(oldPaint);
    }

    /**
     * initialize the paint
     */
    private void initPaints(Context cxt) {
        strokePaint = new Paint();
        strokePaint.setStrokeJoin(Paint.Join.ROUND); //边线的连接处为圆形
        strokePaint.setStrokeCap(Paint.Cap.ROUND);    //边线的开始处为圆形
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFilterBitmap(true);
        strokePaint.setDither(true); //防抖动

        eraserStrokeWidth = DimenUtil.dpToPx(getContext(), 15);
        mosaicStrokeWidth = DimenUtil.dpToPx(getContext(), 10);
        // CornerPathEffect rounds the path's corners and DiscretePathEffect breaks it into
        // 12-pixel segments jittered by up to 1.5; the composed effect applies the discrete one
        // first, then the corner rounding.
        cornerEffect = new CornerPathEffect(5);
        discreteEffect = new DiscretePathEffect(12, 1.5f);
        composeEffect = new ComposePathEffect(cornerEffect, discreteEffect);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // Starts from strokePaint's round, anti-aliased stroke settings; doodlePaint itself is
        // never drawn here, it only carries the colour and width that each new stroke copies.
        doodlePaint = new Paint(strokePaint);
        doodlePaint.setColor(Color.BLACK);
        erasePaint = new Paint(strokePaint);
        erasePaint.setAlpha(0x0); //透明
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        erasePaint.setDither(true);
        erasePaint.setStrokeWidth(eraserStrokeWidth);
    }

    //绘制路径
    private void drawPaths() {
        // Redraws every stroke of the current gesture onto paintCanvas on each move, each clipped
        // to mDirtyRect.
        long start = System.currentTimeMillis();
        if (strokes != null && strokes.size() != 0) {
            for (DoodleStroke st : strokes) {
                if (st.mode == Mode.MOSAIC) {
                    Logger.log("DoodleView", "画马赛克路径");
                    // The path is drawn into an offscreen layer, then mosaicBitmap is drawn with
                    // SRC_IN so blocks appear only where the path left pixels; restoring the layer
                    // composites the result onto the paint layer.
                    st.applyMosaic(st.paint);
                    Rect frame = paintCanvas.getClipBounds();
                    int checkPoint = paintCanvas.saveLayer(frame.left, frame.top, frame.right, frame.bottom, null, Canvas.ALL_SAVE_FLAG);
                    paintCanvas.clipRect(mDirtyRect);
                    paintCanvas.drawPath(st.path, st.paint);
                    st.paint.setXfermode(srcInXfermode);
                    paintCanvas.drawBitmap(mosaicBitmap, 0, 0, st.paint);
                    // The xfermode is reset because the same paint draws the path again on the
                    // next move.
                    st.paint.setXfermode(null);
                    paintCanvas.restoreToCount(checkPoint);
                } else if (st.mode == Mode.ERASER) {
                    Logger.log("DoodleView", "画橡皮擦路径");
                    // Uses a CLEAR xfermode, so the path removes paint-layer pixels instead of
                    // adding colour.
                    st.applyEraser(st.paint);
                    paintCanvas.save();
                    paintCanvas.clipRect(mDirtyRect);
                    paintCanvas.drawPath(st.path, st.paint);
                    paintCanvas.restore();
                } else if (st.mode == Mode.DOODLE) {
                    Logger.log("DoodleView", "画涂鸦路径");
                    // The view switches to a software layer while this stroke is drawn with the
                    // composed path effect and goes back to a hardware layer afterwards.
                    setLayerType(View.LAYER_TYPE_SOFTWARE, st.paint);
                    st.applyDoodle(st.paint);
                    paintCanvas.setDrawFilter(drawFilter);
                    paintCanvas.save();
                    paintCanvas.clipRect(mDirtyRect);
                    paintCanvas.drawPath(st.path, st.paint);
                    paintCanvas.restore();
                    setLayerType(View.LAYER_TYPE_HARDWARE, st.paint);
                }
            }
        }
        Log.d("DoodleView", "绘制时间： " + (System.currentTimeMillis() - start));
    }

    //得到底边bitmap
    private Bitmap getBaseBitmap(){
        // Renders mainBitmap as the ImageViewTouch shows it, cropped to its bitmap rectangle. The
        // matrix is shifted by the rectangle's top-left so that corner lands at (0,0).
        try {
            if (mainBitmap == null || imageViewTouch == null) {
                Logger.log("DoodleView", "getBaseBitmap(): mMainBitmap = null || mImageViewTouch = null");
                return null;
            }
            bitmapRect = imageViewTouch.getBitmapRect();
            Logger.log("DoodleView", "getBaseBitmap() 图片的范围： " + bitmapRect.toString());
            // Sized to the on-screen rectangle, not to mainBitmap, so image coordinates here are
            // displayed pixels.
            Bitmap result = Bitmap.createBitmap(Math.round(bitmapRect.width()), Math.round(bitmapRect.height()),
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(result);
            Matrix m = new Matrix(imageViewTouch.getImageViewMatrix());
            m.postTranslate(-bitmapRect.left, -bitmapRect.top);
            if (mainBitmap != null && !mainBitmap.isRecycled()) {
                canvas.drawBitmap(mainBitmap, m, null);
            }
            canvas.save();
            baseBitmap = result;
            return baseBitmap;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError mainBitmap is returned but baseBitmap is not assigned;
            // getGridMosaic reads the field, not this return value.
            return mainBitmap;
        }
    }

    /**
     * 创建马赛克图片
     **/
    private Bitmap getGridMosaic() {
        Bitmap original;
        // Without an ImageViewTouch the rectangle is the view's own area, starting at its padding,
        // and the image size is the view size.
        if (imageViewTouch == null) {
            Logger.log("DoodleView", "mImageViewTouch1 = null");
            if (viewWidth <= 0 || viewHeight <= 0) {
                return null;
            }
            if (bitmapRect == null) {
                bitmapRect = new RectF();
            }
            bitmapRect.left = getPaddingLeft();
            bitmapRect.top = getPaddingTop();
            bitmapRect.right = bitmapRect.left + viewWidth;
            bitmapRect.bottom = bitmapRect.top + viewHeight;
            imageWidth = Math.round(bitmapRect.width());
            imageHeight = Math.round(bitmapRect.height());
        } else {
            // Called for its side effect: it refreshes baseBitmap, which is read below.
            getBaseBitmap();
            bitmapRect = imageViewTouch.getBitmapRect();
            if (bitmapRect != null) {
                imageWidth = Math.round(bitmapRect.width());
                imageHeight = Math.round(bitmapRect.height());
            }
        }
        if (displayRect != null && bitmapRect != null) {
            displayRect.set(bitmapRect);
        }
        // In setBitmap, when an ImageViewTouch and mainBitmap are both set, the getBaseBitmap call
        // above has already replaced the source bitmap given there.
        original = baseBitmap;
        if (original == null) {
            Logger.log("DoodleView", "getGridMosaic() mBaseBitmap = null");
            return null;
        }
        Logger.log("DoodleView", "getGridMosaic()");
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
        if (mosaicCanvas == null) {
            mosaicCanvas = new Canvas(bitmap);
        } else {
            mosaicCanvas.setBitmap(bitmap);
        }
        // Counts round up so a partial block covers the edge: a width of 100 with 7-pixel blocks
        // gives 15 columns, and the last spans 98 to 100 after clamping.
        int horCount = (int) Math.ceil(imageWidth * 1.0F / mosaicSize);
        int verCount = (int) Math.ceil(imageHeight * 1.0F / mosaicSize);
        Logger.log("DoodleView", "horCount: " + horCount);
        Logger.log("DoodleView", "verCount: " + verCount);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect r = new Rect();
        int left, right, top, bottom, color;
        int width = imageWidth, height = imageHeight, xEnd, yEnd;
        mosaicPixels = new int[width * height];
        try {
            baseBitmap.getPixels(mosaicPixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
        }

        for (int i = 0; i < horCount; i++) {
            for (int j = 0; j < verCount; j++) {
                // A block's right and bottom edges are clamped to the image size, so edge blocks
                // are narrower instead of running past the bitmap.
                xEnd = right = (left = i * mosaicSize) + mosaicSize;
                if (xEnd > width) {
                    right = width;
                }
                yEnd = bottom = (top = j * mosaicSize) + mosaicSize;
                if (yEnd > height) {
                    bottom = height;
                }
                //获取bitmap对应点的颜色
                color = baseBitmap.getPixel((int) ((long) left * baseBitmap.getWidth() / width),
                        (int) ((long) top * baseBitmap.getHeight() / height));
                // The colour fetched just above is the base pixel at the block's top-left corner,
                // scaled by baseBitmap size over image size with long arithmetic so the product
                // can't overflow int; the whole block is filled with it.
                r.set(left, top, right, bottom);
                paint.setColor(color);
                mosaicCanvas.drawRect(r, paint);
            }
        }
        mosaicCanvas.save();
        Logger.log("DoodleView", "getGridMosaic() 创建的马赛克图片宽度： " + bitmap.getWidth());
        Logger.log("DoodleView", "getGridMosaic() 创建的马赛克图片高度： " + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Drops the saved snapshot and pending strokes and wipes the paint layer, so the next
     * ACTION_DOWN has nothing to restore.
     */
    public void clearDoodle() {
        savedBitmap = null;
        strokes.clear();
        if (paintBitmap != null) {
            paintBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    //为paintView替换图片
    public void setBaseImage(Bitmap back, ImageViewTouch  imageViewTouch) {
        Logger.log("DoodleView", "setBaseImage()");
        try {
            mainBitmap = back;
            // Only the first ImageViewTouch passed is kept; later ones are ignored.
            if (this.imageViewTouch == null) {
                this.imageViewTouch = imageViewTouch;
            }
            // The mosaic must be built before the paint layer, because getGridMosaic sets the
            // imageWidth and imageHeight used to size it.
            recycleBitmap(mosaicBitmap);
            mosaicBitmap = getGridMosaic();

            recycleBitmap(paintBitmap);
            paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBitmap);
        } catch (Exception |  OutOfMemoryError e) {
        }
    }

    public int getColor() {
        return color;
    }

    public Bitmap getPaintBit() {
        return paintBitmap;
    }

    /**
     * get current use stroke width;
     */
    public float getStrokeWidth() {
        return doodlePaint.getStrokeWidth();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // recycle the used bitmap
        recycleBitmap(paintBitmap);
    }

    /**
     * Temporarily moves displayRect to bitmapRect shifted to the origin, so draw renders both
     * layers at image size into the result. E.g. (40,120)-(1040,870) becomes (0,0)-(1000,750);
     * displayRect is restored afterwards.
     */
    public Bitmap getSaveBitmap() {
        try {
            final RectF original = new RectF(displayRect);
            displayRect.set(bitmapRect);
            displayRect.offset(-bitmapRect.left, -bitmapRect.top);
            Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            draw(new Canvas(result));
            displayRect.set(original);
            return result;
        } catch (OutOfMemoryError e) {
        }
        // Returns null only when allocating the result runs out of memory.
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The base image is skipped too when there is no paint layer.
            if (paintBitmap == null || paintBitmap.isRecycled()) {
                return;
            }
            canvas.save();
            canvas.setDrawFilter(drawFilter);

            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                canvas.drawBitmap(baseBitmap, null, displayRect, strokePaint);
            }

            // The paint layer is drawn over the base, both stretched to displayRect, which keeps
            // strokes aligned with the image at any zoom.
            canvas.drawBitmap(paintBitmap, null, displayRect, strokePaint);
            canvas.restore();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log("DoodleView", "onSizeChanged()");
        viewWidth = w;
        viewHeight = h;
        // Stays false until a caller sets canvasReady; getGridMosaic runs first because it
        // refreshes the image size that rebuildCanvas uses.
        if (canvasReady) {
            mosaicBitmap = getGridMosaic();
            rebuildCanvas();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handledTouch = super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                break;
            // The spacing and midpoint recorded here are the baselines for the first pinch move.
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                pinching = true;
                lastPinchDistance = MotionEventUtils.spacing(event);
                lastMidPoint = MotionEventUtils.midpoint(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch) {
                    handleZoom(event);
                    if (lastMidPoint != null) {
                        PointF p = MotionEventUtils.midpoint(event);

                        final float deltaX = p.x - lastMidPoint.x;
                        final float deltaY = p.y - lastMidPoint.y;

                        // Pans only when the midpoint has moved more than 2 pixels on an axis;
                        // smaller moves build up because lastMidPoint is not updated.
                        if (Math.abs(deltaX) > 2 || Math.abs(deltaY) > 2) {
                            displayRect.offset((int) deltaX, (int) deltaY);
                            lastMidPoint = p;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pinching = false;
                break;
        }


        // 把触摸点换算到图片坐标系
        float scale = displayRect.width() / imageWidth;
        // Maps view coordinates into image coordinates: displayRect left 100 and width 1000 over
        // an image width of 500 give scale 2, so x 300 becomes 100.
        float mx = (int) ((x - displayRect.left) / scale);
        float my = (int) ((y - displayRect.top) / scale);
        x = mx;
        y = my;


        switch (event.getActionMasked()) {
            //按下
            case MotionEvent.ACTION_DOWN:
                if (compareLayout != null && compareLayout.getVisibility() == VISIBLE) {
                    compareLayout.setVisibility(GONE);
                }

                // Restores the previous gesture's snapshot onto the paint layer before a new
                // stroke begins.
                if (savedBitmap != null && !savedBitmap.isRecycled()) {
                    paintCanvas.setDrawFilter(drawFilter);
                    paintCanvas.drawBitmap(savedBitmap, 0, 0, strokePaint);
                }

                // During a pinch no stroke is started.
                if (!pinching) {
                    downX = x;
                    downY = y;
                    currentPath = new Path();
                    currentPath.moveTo(x, y);
                    int historySize = event.getHistorySize();
                    for (int i = 0; i < historySize; i++) {
                        float historicalX = event.getHistoricalX(i);
                        float historicalY = event.getHistoricalY(i);
                        currentPath.lineTo(historicalX, historicalY);
                    }
                    // Each stroke copies the current colour and width, so later setColor or
                    // setStrokeWidth calls leave it unchanged; the stroke also records the mode in
                    // effect now.
                    Paint pt = new Paint(strokePaint);
                    pt.setColor(doodlePaint.getColor());
                    pt.setStrokeWidth(doodlePaint.getStrokeWidth());
                    strokes.add(new DoodleStroke(currentPath, pt, mode));
                }
                if (touchListener != null) {
                    touchListener.onDoodleStart();
                }
                handledTouch = true;
                break;


            case MotionEvent.ACTION_MOVE:
                //移动
                if (!pinching) {
                    updateDirtyRect(x, y); //每次移动的时候都会更新
                    // The rectangle is widened by twice the stroke width and then by three times
                    // its own width and height on each side. E.g. (10,10)-(20,14) with width 5
                    // becomes (0,0)-(30,24), then (-90,-72)-(120,96).
                    float penSize = doodlePaint.getStrokeWidth() * 2;
                    mDirtyRect.inset(-penSize, -penSize);
                    currentPath.lineTo(x, y);
                    mDirtyRect.inset(-3 * mDirtyRect.width(), -3 * mDirtyRect.height());
                    drawPaths();
                    invalidate((int) mDirtyRect.left, (int) mDirtyRect.top, (int) mDirtyRect.right, (int) mDirtyRect.bottom);
                    downX = x;
                    downY = y;
                }
                handledTouch = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                try {
                    // The copy is mutable so it can be drawn from at the next touch; clearing
                    // strokes afterwards stops the next gesture from redrawing this one.
                    pinching = multiTouch = false;
                    recycleBitmap(savedBitmap);
                    savedBitmap = paintBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    strokes.clear();
                    if (touchListener != null) {
                        touchListener.onDoodleEnd();
                    }
                    if (commitButton != null && commitButton.getVisibility() == GONE) {
                        commitButton.setVisibility(VISIBLE);
                    }
                    if (compareLayout != null && compareLayout.getVisibility() == GONE) {
                        compareLayout.setVisibility(VISIBLE);
                    }
                } catch (Exception |  OutOfMemoryError e) {
                }
                // Returned false on release, so the gesture end is not reported as consumed.
                handledTouch = false;
                break;

            default:
                break;

        }
        invalidate();
        // When doodling is turned off, every event is reported as unhandled, though strokes are
        // still recorded.
        return isDoodle ? handledTouch : false;
    }

    /**
     * Takes the source as the base image, then rebuilds the mosaic and a blank paint layer sized
     * from it; strokes already on the old paint layer are discarded.
     */
    public void setBitmap(Bitmap source) {
        Logger.log("DoodleView", "setBitmap()");
        baseBitmap = source;
        mosaicBitmap = getGridMosaic();

        recycleBitmap(paintBitmap);
        paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(paintBitmap);
    }

    public void setBtnCommit(ImageView btn) {
        commitButton = btn;
    }

    public void setBtnCompare(FrameLayout frameLayout) {
        compareLayout = frameLayout;
    }

    public void setColor(int color) {
        this.color = color;
        doodlePaint.setColor(color);
    }

    public void setIsDoodle(boolean b) {
        isDoodle = b;
    }

    public void setMode(Mode tmode) {
        if (mode != tmode) {
            mode = tmode;
        }
        if (mode != Mode.MOSAIC) {
            doodlePaint.setColor(color);
        }

        // doodlePaint ends transparent in ERASER mode and uses the chosen colour in DOODLE and
        // MOSAIC; new strokes copy this colour at ACTION_DOWN.
        if (mode == Mode.ERASER) {
            doodlePaint.setColor(Color.argb(0, 0, 0, 0));
        } else {
            doodlePaint.setColor(color);
        }
    }

    public void setOnDoodlerTouchListener(DoodleTouchListener l) {
        touchListener = l;
    }

    public void setStrokeWidth(final float w) {
        doodlePaint.setStrokeWidth(w);
    }

    public interface DoodleTouchListener {

        void onDoodleStart();

        void onDoodleEnd();
    }

    public enum Mode {
        DOODLE,
        MOSAIC,       // 马赛克
        ERASER        // 橡皮
    }

    /**
     * One finger stroke: its path in image coordinates, its own paint copy and the mode that
     * decides how drawPaths renders it.
     */
    private class DoodleStroke {

        public Path path;
        public Paint paint;
        public Mode mode = Mode.DOODLE;

        DoodleStroke(Path p, Paint pt, Mode mo) {
            path = p;
            paint = pt;
            mode = mo;
        }

        /**
         * Leaves the paint as copied; the mosaic look comes from the SRC_IN pass in drawPaths.
         */
        private void applyMosaic(final Paint ppaint) {
        }

        /**
         * With CLEAR the colour does not matter; only the path's coverage decides which pixels are
         * removed.
         */
        private void applyEraser(final Paint ppaint) {
            ppaint.setColor(Color.TRANSPARENT);
            ppaint.setXfermode(clearXfermode);
            ppaint.setPathEffect(cornerEffect);
        }
        /**
         * Adds the composed jitter-and-rounding effect, giving doodle strokes a rough, hand-drawn
         * edge.
         */
        private void applyDoodle(final Paint ppaint) {
            ppaint.setAntiAlias(true);
            ppaint.setPathEffect(composeEffect);
        }
    }
}
