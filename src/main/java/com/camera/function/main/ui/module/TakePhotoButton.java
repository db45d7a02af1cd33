/*
 * Draws a round shutter bitmap with rows of dot markers and zoom icons on each side, and turns
 * touches on it into clicks, long presses and horizontal zoom slides. A press must start inside
 * the button's square bounds. A delayed message then reports a long press after 300 ms, while
 * horizontal movement past the touch slop starts a slide: the drawn button moves within zoomRange
 * of its resting center and small signed zoom steps go to the ScrollListener. On release a slide
 * springs back to the resting center, a reported long press is released, and otherwise a click is
 * delivered. Geometry comes from the bitmaps in init and again in setImageResource, and each state
 * change calls invalidate so onDraw repaints from the shared fields.
 */
package com.camera.function.main.ui.module;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;

import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.galaxys.camera4k.R;

public class TakePhotoButton extends View
{
    private Bitmap buttonBitmap;
    private float buttonRadius = 0.0F;
    private float buttonX;
    private float buttonY;
    private Bitmap circleBigBitmap;
    private float circleBigHalfWidth;
    private Bitmap circleSmallBitmap;
    private float circleSmallHalfWidth;
    private ClickListener clickListener;
    private Context context;
    private Paint paint;
    private Bitmap zoomIncreaseRaw;
    private Bitmap zoomDecreaseRaw;
    /**
     * Resting center of the button: slides are limited to zoomRange either side of restCenterX,
     * and the reset animation returns buttonX here.
     */
    private float restCenterX;
    private float restCenterY;
    /**
     * Three button radii, so with a 60 px radius the button can be dragged from restCenterX - 180
     * to restCenterX + 180.
     */
    private float zoomRange;
    private ScrollListener scrollListener;
    /**
     * Last zoom step sent to the ScrollListener, in hundredths per 5 px moved; it is zeroed when a
     * slide ends.
     */
    private float scrollScale = 0.0F;
    /**
     * Set when the delayed long-press message fires, so that the next slide, cancel or release
     * reports onLongPressRelease once and no click follows.
     */
    private boolean longPressTriggered;
    private long downTime;
    private boolean isSliding = false;
    private ValueAnimator resetAnimator;
    private float touchDownX;
    private float touchDownY;
    /**
     * X of the previous down or move event, used to size each move's zoom step.
     */
    private float lastX;
    private Resources resources;
    private LongClickListener longClickListener;
    private TouchStateListener touchListener;
    private ValueAnimator scaleAnimator;
    private boolean showZoomIcons = true;
    private Matrix matrix;
    private float scaleFactor = 1.0F;
    private int buttonHeight;
    private Bitmap zoomIncreaseIcon;
    private Bitmap zoomDecreaseIcon;
    private int touchSlop;
    private ValueAnimator.AnimatorUpdateListener positionXUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        public void onAnimationUpdate(ValueAnimator animator)
        {
            buttonX = ((Float)animator.getAnimatedValue()).floatValue();
            invalidate();
        }
    };
    private ValueAnimator.AnimatorUpdateListener positionYUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        public void onAnimationUpdate(ValueAnimator animator)
        {
            buttonY = ((Float)animator.getAnimatedValue()).floatValue();
            invalidate();
        }
    };
    private ValueAnimator.AnimatorUpdateListener scaleUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        public void onAnimationUpdate(ValueAnimator animator)
        {
            scaleFactor = ((Float)animator.getAnimatedValue()).floatValue();
            invalidate();
        }
    };
    /**
     * Uses the looper of the thread that creates the view and runs 300 ms after a press inside the
     * button, unless an early release or a cancel removes message 0 first. It compares the copied
     * down event's x with touchDownX, which a newer press would have replaced, so it fires only
     * while that down is still within 20 px of the current one.
     */
    private Handler longPressHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            if (message.what == 0)
            {
                MotionEvent downEvent = (MotionEvent)message.obj;
                if (Math.abs(downEvent.getX() - touchDownX) <= 20.0F)
                {
                    longPressTriggered = true;
                    if (longClickListener != null) {
                        longClickListener.onLongPress(downEvent);
                    }
                }
            }
        }
    };

    public TakePhotoButton(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public TakePhotoButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TakePhotoButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init()
    {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        paint = new Paint(1);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        resources = getResources();
        float screenWidth = 1.0F * getResources().getDisplayMetrics().widthPixels;
        // Tall screens get the other drawable: 1080x2220 gives a ratio of about 2.06, above 1.8,
        // while 1080x1920 gives about 1.78, which is not.
        if (getResources().getDisplayMetrics().heightPixels * 1.0F / screenWidth > 1.8D) {
            buttonBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_take_photo_s8);
        }else{
            buttonBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_take_photo);
        }
        zoomIncreaseRaw = BitmapFactory.decodeResource(resources, R.drawable.ic_zoom_increase);
        zoomDecreaseRaw = BitmapFactory.decodeResource(resources, R.drawable.ic_zoom_decrease);
        buttonRadius = (buttonBitmap.getHeight() / 2.0F);
        buttonHeight = ((int)Math.ceil(buttonBitmap.getHeight()));
        // Horizontally the button starts at the display's midpoint. With its center one radius
        // down, its top touches the view's top.
        buttonX = (((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getWidth() / 2.0F);
        buttonY = buttonRadius;
        restCenterX = buttonX;
        restCenterY = buttonY;
        zoomRange = (3.0F * buttonRadius);
        circleSmallBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_take_photo_circle_s);
        circleBigBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_take_photo_circle_b);
        circleSmallHalfWidth = (circleSmallBitmap.getWidth() / 2.0F);
        circleBigHalfWidth = (circleBigBitmap.getWidth() / 2.0F);
        matrix = new Matrix();
        // The idle-state zoom icons are half-size copies scaled without filtering, and the
        // full-size originals are kept for the sliding state.
        zoomIncreaseIcon = Bitmap.createScaledBitmap(zoomIncreaseRaw, Math.round(zoomIncreaseRaw.getWidth() / 2.0F), Math.round(zoomIncreaseRaw.getHeight() / 2.0F), false);
        zoomDecreaseIcon = Bitmap.createScaledBitmap(zoomDecreaseRaw, Math.round(zoomDecreaseRaw.getWidth() / 2.0F), Math.round(zoomDecreaseRaw.getHeight() / 2.0F), false);
    }

    /**
     * Only the idle drawing uses this flag; while sliding, the big circles and full-size icons are
     * drawn regardless.
     */
    public void setZoomVisible(boolean visible)
    {
        showZoomIcons = visible;
        invalidate();
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The flags add anti-aliasing and bitmap filtering to every draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // While sliding, eight big circles go on each side, centered 1.5 half-widths from
        // restCenterX and then every 3 half-widths. The full-size icons sit one radius beyond the
        // ends of the drag range.
        if (isSliding)
        {
            for (int i = 0; i < 8; i++)
            {
                canvas.drawBitmap(circleBigBitmap, restCenterX - circleBigHalfWidth * (2.5F + 3 * i), restCenterY - circleBigHalfWidth, paint);
                canvas.drawBitmap(circleBigBitmap, restCenterX + circleBigHalfWidth * (0.5F + 3 * i), restCenterY - circleBigHalfWidth, paint);
            }
            canvas.drawBitmap(zoomIncreaseRaw, restCenterX + zoomRange + buttonRadius, buttonY - zoomIncreaseRaw.getHeight() / 2, paint);
            canvas.drawBitmap(zoomDecreaseRaw, restCenterX - zoomRange - zoomDecreaseRaw.getWidth() - buttonRadius, buttonY - zoomDecreaseRaw.getHeight() / 2, paint);
        }else if (showZoomIcons) {
            // Idle: three small circles on each side, the nearest centered 2 half-widths outside
            // the button's edge and the rest 3 half-widths apart, with the half-size icons past
            // the outer ends.
            for (int i = 0; i < 3; i++)
            {
                canvas.drawBitmap(circleSmallBitmap, restCenterX - buttonRadius - circleSmallHalfWidth * (3 + 3 * i), restCenterY - circleSmallHalfWidth, paint);
                canvas.drawBitmap(circleSmallBitmap, restCenterX + buttonRadius + circleSmallHalfWidth * (1 + 3 * i), restCenterY - circleSmallHalfWidth, paint);
            }
            canvas.drawBitmap(zoomDecreaseIcon, restCenterX - buttonRadius - circleSmallHalfWidth * 15.0F, restCenterY - circleSmallHalfWidth - com.blankj.utilcode.util.SizeUtils.dp2px(2.0F), paint);
            canvas.drawBitmap(zoomIncreaseIcon, restCenterX + buttonRadius + circleSmallHalfWidth * 13.0F - com.blankj.utilcode.util.SizeUtils.dp2px(3.0F), restCenterY - circleSmallHalfWidth - com.blankj.utilcode.util.SizeUtils.dp2px(2.0F), paint);
        }
        // Drawn last so it covers the circles. buttonX follows the finger and the reset animation,
        // while the circles and icons stay anchored to restCenterX.
        canvas.drawBitmap(buttonBitmap, buttonX - buttonRadius, buttonY - buttonRadius, paint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is fixed to the button bitmap's height, which matches the button center being
        // placed one radius down.
        setMeasuredDimension(widthMeasureSpec, buttonHeight);
    }
    public boolean onTouchEvent(MotionEvent event) {
        // When CameraPreviewActivity.autoExposure is false, every event is consumed and ignored,
        // and no listener is called.
        if (!CameraPreviewActivity.autoExposure) {
            return true;
        }else if (getVisibility() != View.VISIBLE) {
            return false;
        }else{
            switch (event.getAction()) {
                case 0:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    lastX = touchDownX;
                    // The hit test uses the button's square bounding box. Returning false on a
                    // down outside it means the view gets no further events of that gesture.
                    if ((touchDownY < buttonY - buttonRadius) || (touchDownY > buttonY + buttonRadius) ||
                            (touchDownX < buttonX - buttonRadius) || (touchDownX > buttonX + buttonRadius)) {
                        return false;
                    }
                    downTime = System.currentTimeMillis();
                    if (touchListener != null) {
                        touchListener.onTouchDown();
                    }
                    Message message = longPressHandler.obtainMessage();
                    message.what = 0;
                    // The message keeps a copy because the framework may reuse the original event
                    // after this call returns.
                    message.obj = MotionEvent.obtain(event);
                    longPressHandler.sendMessageDelayed(message, 300L);
                    // a press inside the button also runs through the slide handling below
                case 2:
                    float x = event.getX();
                    // Once isSliding is set, every later move counts, even back within the slop.
                    // The first move past touchSlop ends any reported long press and starts the
                    // slide.
                    if ((isSliding) || (Math.abs(x - touchDownX) > touchSlop)) {
                        if (longPressTriggered) {
                            longPressTriggered = false;
                            if (longClickListener != null) {
                                longClickListener.onLongPressRelease(event);
                            }
                        }
                        isSliding = true;
                        // Outside the range the button stays at its last position and no step is
                        // sent here, though the report after the switch still runs.
                        if ((x >= restCenterX - zoomRange) && (x <= restCenterX + zoomRange)) {
                            buttonX = x;
                            float dx = x - lastX;
                            // A 7 px move right gives ceil(1.4) = 2, so 0.02; 7 px left gives
                            // round(-1.4) = -1, so -0.01. Rightward moves round up and leftward
                            // ones round to nearest, and a zero move keeps the previous value.
                            if (dx > 0.0F){
                                scrollScale = ((float) Math.ceil((x - lastX) / 5.0D) / 100.0F);
                            }else if (dx < 0.0F) {
                                scrollScale = (Math.round((x - lastX) / 5.0D) / 100.0F);
                            }
                            if (scrollListener != null) {
                                scrollListener.onScroll(scrollScale);
                            }
                        }
                    }
                    // lastX is also updated before a slide starts, so the first sliding step
                    // measures from the previous event rather than from the down point.
                    lastX = x;
                    break;
                // 3 is ACTION_CANCEL: drop a pending long press and end one already reported.
                case 3:
                    longPressHandler.removeMessages(0);
                    if (longPressTriggered) {
                        longPressTriggered = false;
                        if (longClickListener != null) {
                            longClickListener.onLongPressRelease(event);
                        }
                    }
                    break;
                case 1:
                    // A release less than 300 ms after the down removes the pending long-press
                    // message before it can fire.
                    if (System.currentTimeMillis() - downTime < 300L) {
                        longPressHandler.removeMessages(0);
                    }
                    if (touchListener != null) {
                        touchListener.onTouchUp();
                    }
                    // A slide ends by animating buttonX back to restCenterX over 500 ms and
                    // returning early, so neither a long-press release nor a click follows.
                    if (isSliding) {
                        isSliding = false;
                        resetAnimator = ValueAnimator.ofFloat(buttonX, restCenterX);
                        resetAnimator.addUpdateListener(positionXUpdateListener);
                        resetAnimator.setDuration(500L);
                        resetAnimator.start();
                        resetAnimator.setInterpolator(new BounceInterpolator());
                        scrollScale = 0.0F;
                        if (scrollListener != null) {
                            scrollListener.onScrollEnd();
                        }
                        return true;
                    }
                    // A release after a reported long press ends the long press instead of
                    // clicking.
                    if (longPressTriggered) {
                        longPressTriggered = false;
                        if (longClickListener != null) {
                            longClickListener.onLongPressRelease(event);
                        }
                        return true;
                    }
                    if (CameraApplication.checkSlidingBeforeClick) {
                        if ((isSliding) || (clickListener == null)) break;
                        clickListener.onClick();
                        break;
                    }
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                    break;
            }
            // Any slide event that does not return early sends the current scrollScale again, so
            // listeners may get the same step more than once per event.
            if (isSliding) {
                float x = event.getX();
                float y = event.getY();
                // A touch exactly on the right end of the range forces a step of 0.01.
                if (x == restCenterX + zoomRange) {
                    scrollScale = 0.01F;
                }
                if (y == restCenterX - zoomRange) {
                    scrollScale = -0.01F;
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(scrollScale);
                }
            }
            invalidate();
        }
        return true;
    }

    public void setImageResource(int resId)
    {
        // Recomputes all geometry from the new bitmap as init does, which also puts buttonX back
        // at the display's center. The circle bitmaps are unchanged, so their half-widths come out
        // the same.
        buttonBitmap = BitmapFactory.decodeResource(resources, resId);
        buttonRadius = (buttonBitmap.getHeight() / 2.0F);
        buttonHeight = ((int)Math.ceil(buttonBitmap.getHeight()));
        buttonX = (((WindowManager)context.getSystemService("window")).getDefaultDisplay().getWidth() / 2.0F);
        buttonY = buttonRadius;
        restCenterX = buttonX;
        restCenterY = buttonY;
        zoomRange = (3.0F * buttonRadius);
        circleSmallHalfWidth = (circleSmallBitmap.getWidth() / 2.0F);
        circleBigHalfWidth = (circleBigBitmap.getWidth() / 2.0F);
        invalidate();
    }

    public void setOnClickListener(ClickListener listener)
    {
        clickListener = listener;
    }

    public void setOnLongClickListener(LongClickListener listener)
    {
        longClickListener = listener;
    }

    public void setOnTouchListener(TouchStateListener listener)
    {
        touchListener = listener;
    }

    /**
     * Cancels a running scale animation so it stops writing scaleFactor, then animates from the
     * current scaleFactor to the target over 500 ms.
     */
    public void setScale(float scale)
    {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        scaleAnimator = ValueAnimator.ofFloat(new float[] { scaleFactor, scale });
        scaleAnimator.addUpdateListener(scaleUpdateListener);
        scaleAnimator.setDuration(500L);
        scaleAnimator.start();
    }

    public void setScrollListener(ScrollListener listener)
    {
        scrollListener = listener;
    }

    public static abstract interface ClickListener
    {
        public abstract void onClick();
    }

    /**
     * onLongPress gets the copied down event, and onLongPressRelease gets whichever move, cancel
     * or up event ended the long press.
     */
    public static abstract interface LongClickListener
    {
        public abstract void onLongPress(MotionEvent event);

        public abstract void onLongPressRelease(MotionEvent event);
    }

    /**
     * onScroll receives signed steps in hundredths, positive for moves to the right; onScrollEnd
     * follows the release of a slide.
     */
    public static abstract interface ScrollListener
    {
        public abstract void onScroll(float delta);

        public abstract void onScrollEnd();
    }

    public static abstract interface TouchStateListener
    {
        public abstract void onTouchDown();

        public abstract void onTouchUp();
    }
}
