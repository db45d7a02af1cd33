/*
 * Draws a scaled copy of a source bitmap over a fill colour or a fill bitmap, clipped to a bounds
 * rectangle. The user can drag, pinch-zoom and rotate the source through a matrix. setBounds must
 * run before setBitmap, setFillBitmap and fitToBounds, since they all read the bounds. Until the
 * first touch, onDraw keeps the source centred. getCompoundBitmap renders the same layers off
 * screen and crops the result to the bounds.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

public class BackgroundView extends AppCompatImageView {
    private Context context;
    private Bitmap sourceBitmap;
    private Bitmap fillBitmap;
    private int fillWidth;
    private int fillHeight;
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;
    private RectF bounds;
    private int fillColor;
    private boolean isFillColor;
    private Paint paint;
    private int screenWidth;
    private int screenHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Start point of a one-finger drag, plus the finger distance and angle captured when the
     * second finger lands.
     */
    float touchStartX = 0, touchStartY = 0;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldDistance = 1f;
    float oldDegree = 0;
    /**
     * matrix is what gets drawn, savedMatrix is its snapshot at the start of a gesture, and
     * tempMatrix is rebuilt from that snapshot on each move. Gestures therefore compose from the
     * starting pose and do not add up per event.
     */
    Matrix matrix = new Matrix();
    Matrix tempMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * 0 means no gesture, 1 a one-finger drag, and 2 a two-finger pinch and rotate.
     */
    int mode = 0;
    boolean isOutOfBounds = false;
    private boolean userTouched = false;
    private String fillBitmapType;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        matrix = new Matrix();
    }

    /**
     * Distance between the first two pointers; pointers at (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle from atan2 in degrees, in -180..180; the gesture uses only differences of this value.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private boolean isOutOfBounds() {
        return false;
    }

    /**
     * Shrinks the source to the bounds minus 13 dp in each dimension, as a total rather than per
     * side. At density 2 that is 26 px, so 500x300 bounds give 474x274. Any exception is swallowed
     * and leaves the current bitmap unchanged.
     */
    public void fitToBounds() {
        try {
            // set bitmap to fit image view bounds
            if (!userTouched) {
                matrix.reset();
                userTouched = false;
            }
            float extraSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.round(bounds.width()) - (int) extraSpacing, Math.round(bounds.height()) - (int) extraSpacing, true);
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
            invalidate();
        } catch (Exception ignored) {
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // Stretched to exactly the rounded bounds size, so the aspect ratio is not kept.
        sourceBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bounds.width()), Math.round(bounds.height()), true);
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
    }

    public void setBounds(RectF rect) {
        bounds = rect;
        rectLeft = bounds.left;
        rectTop = bounds.top;
        rectRight = bounds.right;
        rectBottom = bounds.bottom;
    }

    public void recycleBitmaps() {
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            if (fillBitmap != null && !fillBitmap.isRecycled()) {
                fillBitmap.recycle();
                fillBitmap = null;
            }
        } catch (Exception ignored) {
        }
    }

    public void clearDrawing() {
    }

    /**
     * Draws into a new ARGB_4444 bitmap the size of the view, using the current matrix, then crops
     * it to the bounds when they fit inside. A 1080x1500 view with 1000x800 bounds at (40,200)
     * yields 1000x800. Overflowing bounds leave the result uncropped, and on any exception the
     * scaled source itself is returned.
     */
    public Bitmap getCompoundBitmap() {
        try {
            Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(output);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipRect((int) rectLeft, (int) rectTop, (int) rectRight, (int) rectBottom);
            canvas.save();
            // A fill colour takes precedence over a fill bitmap, which is stretched into the
            // bounds; the source is drawn on top.
            if (isFillColor) {
                canvas.drawColor(fillColor);
            } else if (fillBitmap != null) {
                canvas.drawBitmap(fillBitmap, null, bounds, paint);
            }
            canvas.drawBitmap(sourceBitmap, matrix, paint);
            canvas.restore();
            if (rectLeft + bounds.width() <= output.getWidth() && rectTop + bounds.height() <= output.getHeight()) {
                output = Bitmap.createBitmap(output, (int) rectLeft, (int) rectTop, (int) bounds.width(), (int) bounds.height());
            }
            return output;
        } catch (Exception e) {
            return sourceBitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        if (!userTouched) {
            // Until the first touch, every draw resets the matrix and applies the centring
            // translation, so the image stays centred.
            matrix.reset();
            // Integer division: a 1080-wide canvas and a 1000-wide bitmap give an x offset of 40.
            matrix.postTranslate(canvasWidth / 2 - bitmapWidth / 2, canvasHeight / 2 - bitmapHeight / 2);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.clipRect((int) rectLeft, (int) rectTop, (int) rectRight, (int) rectBottom);                                                           //set border constraints
        canvas.save();
        if (isFillColor) {
            canvas.drawColor(fillColor);
        } else if (fillBitmap != null) {
            canvas.drawBitmap(fillBitmap, null, bounds, paint);
        }
        canvas.drawBitmap(sourceBitmap, matrix, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch ends the automatic centring in onDraw, and nothing here sets the flag back.
        userTouched = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:                  //first finger down only
                mode = 1;
                touchStartX = event.getX();
                touchStartY = event.getY();
                savedMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_UP:                    //first finger lifted
            // Lifting either finger ends the gesture; a finger still down does not drag until a
            // new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:          //second finger lifted
                mode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:        //first and second finger down
                mode = 2;
                oldDistance = spacing(event);
                oldDegree = rotation(event);
                savedMatrix.set(matrix);
                midPoint(midPoint, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 2) {                        //pinch zooming
                    tempMatrix.set(savedMatrix);
                    // Both scale and rotation are taken around the midpoint where the second
                    // finger landed. A finger distance growing from 100 to 150 px scales by 1.5.
                    float degree = rotation(event) - oldDegree;
                    float scale = spacing(event) / oldDistance;
                    tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    tempMatrix.postRotate(degree, midPoint.x, midPoint.y);
                    isOutOfBounds = isOutOfBounds();
                    if (!isOutOfBounds) {
                        matrix.set(tempMatrix);
                        invalidate();
                    }
                } else if (mode == 1) {                 //dragging
                    tempMatrix.set(savedMatrix);
                    tempMatrix.postTranslate(event.getX() - touchStartX, event.getY() - touchStartY);
                    isOutOfBounds = isOutOfBounds();
                    if (!isOutOfBounds) {
                        matrix.set(tempMatrix);
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Crops the fill to the bounds' aspect ratio, centred. For example, bounds 400x200 with a
     * 1000x1000 fill give a 1000x500 strip starting at y = 250. The side of the fill that is too
     * long for that ratio is the one cropped.
     */
    public void setFillBitmap(Bitmap bitmap) {
        fillWidth = bitmap.getWidth();
        fillHeight = bitmap.getHeight();
        int boundW = (int) bounds.width();
        int boundH = (int) bounds.height();
        // Cross-multiplied in long to compare aspect ratios without division or int overflow. The
        // result is true when the fill is relatively taller than the bounds, so its height is
        // cropped; otherwise its width is.
        boolean isScale = (long) fillWidth * boundH <= (long) fillHeight * boundW;
        // Crop the fill bitmap to the aspect ratio of the bounds, centered
        if (isScale) {
            int picScaledHeight = (int) (boundH * (fillWidth * 1.0f / boundW));
            fillBitmap = Bitmap.createBitmap(bitmap, 0, (fillHeight - picScaledHeight) / 2, fillWidth, picScaledHeight);
        } else {
            int picScaledWidth = (int) (boundW * (fillHeight * 1.0f / boundH));
            fillBitmap = Bitmap.createBitmap(bitmap, (fillWidth - picScaledWidth) / 2, 0, picScaledWidth, fillHeight);
        }
    }

    public void setFillBitmapType(String type) {
        fillBitmapType = type;
    }

    /**
     * Only stores the colour and redraws. It shows only after setIsFillColor(true), which does not
     * redraw by itself.
     */
    public void setFillColor(int color) {
        if (!userTouched) {
            matrix.reset();
            userTouched = false;
        }
        fillColor = color;
        invalidate();
    }

    public void setIsFillColor(boolean isFill) {
        this.isFillColor = isFill;
    }
}
