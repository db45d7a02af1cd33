/*
 * Lets the user place, drag, rotate and pinch-resize a linear tilt-shift band over a square area
 * as wide as the screen, and redraws the blurred preview and its guide lines. Touch input from
 * onTouchEvent updates the shared centerPoint, rotation and radius, and each change is pushed to
 * both views through updateViews. Three fade animations share one listener that branches on
 * animationState, so every start or end callback runs the branch for the state set by the most
 * recent startAnimation call. init must run before show or any touch event, because it supplies
 * the views and loads the animations that both of those use.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brinelin.imageeditlibrary.R;

public class LinearTiltShiftHandler {

    private Context context;

    private LinearBlurView linearBlurView;
    private LineView       lineView;

    //动画
    private Animation fadeInAnimation;
    private Animation photoFadeInAnimation;
    private Animation photoFadeOutAnimation;

    //参数
    private boolean isDragging;
    private long downTime;
    /**
     * Half-width of the band in view pixels; pinching multiplies it, with a floor of 40.
     */
    private float radius;
    /**
     * Band angle in degrees, kept within 0..360 after every two-finger move.
     */
    private float rotation;
    private int size;
    /**
     * Pointer-spacing value from the previous two-finger event; each move divides the new value by
     * it to get the resize factor.
     */
    private double spacing;

    /**
     * 1 = tap or show sequence (fade in, then chain a fade out), 2 = drag started, 3 = final fade
     * out that ends by drawing with shape code 1.
     */
    private int animationState;
    private TouchPoint prevFirstPoint = new TouchPoint();
    private TouchPoint currFirstPoint = new TouchPoint();
    private TouchPoint prevSecondPoint = new TouchPoint();
    private TouchPoint currSecondPoint = new TouchPoint();
    /**
     * Anchor for single-finger dragging; set to (-1,-1) on ACTION_POINTER_UP so the next move
     * re-anchors instead of jumping.
     */
    private TouchPoint downPoint = new TouchPoint();
    private TouchPoint movePoint = new TouchPoint();
    private TouchPoint centerPoint = new TouchPoint();

    //图片
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;

    /**
     * With a 1080 px screen the band starts centred at (540,540) with radius 3*1080/8 = 405.
     */
    public LinearTiltShiftHandler(Context context) {
        this.context = context;
        size = MathUtils.getScreenWidth(context);
        centerPoint.set(size / 2, size / 2);
        rotation = 0;
        radius = 3 * size / 8.0f;
    }

    /**
     * 更新视图
     */
    private void updateViews(int shape) {
        // The blur view gets the shape code and both bitmaps; the line view gets only the
        // geometry. Shape 0 is used while the user interacts and 1 once an interaction ends.
        linearBlurView.drawLinearShift(shape, centerPoint.x, centerPoint.y, rotation, radius, sourceBitmap, blurredBitmap);
        linearBlurView.invalidate();

        lineView.drawTiltShift(centerPoint.x, centerPoint.y, rotation, radius);
        lineView.invalidate();
    }

    private void startAnimation(View view, Animation animation, int state) {
        // The state is stored before the animation starts, so the listener's start callback
        // already sees it.
        this.animationState = state;
        view.startAnimation(animation);
    }

    private void attachListener(Animation animation) {
        // Fill-after keeps each fade's last frame on the line view after it ends, instead of
        // snapping back to the start state.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onShiftStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onShiftEnd();
            }
        });
    }

    /**
     * 初始化动画
     */
    private void loadAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        photoFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.photo_alpha_out);
        photoFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.photo_alpha_in);

        attachListener(photoFadeInAnimation);
        attachListener(fadeInAnimation);
        attachListener(photoFadeOutAnimation);
    }

    /**
     * 若当前为动画状态，动画开始时，会调用此方法
     */
    private void onShiftStart() {
        // Start of an animation: states 1 and 3 redraw with shape 0; states 1 and 2 also make the
        // guide lines visible.
        switch (animationState) {
            case 1:
                updateViews(0);
                lineView.setVisibility(View.VISIBLE);
                break;
            case 2:
                lineView.setVisibility(View.VISIBLE);
                break;
            case 3:
                updateViews(0);
                break;
        }
    }

    /**
     * 当动画结束时，会调用此方法
     */
    private void onShiftEnd() {
        switch (animationState) {
            case 1:
                // The tap sequence chains a fade out; replacing the state with 3 makes this fade
                // out's own end callback run the finishing branch.
                startAnimation(lineView, photoFadeOutAnimation, 3);
                break;
            case 2:
                updateViews(0);
                lineView.setVisibility(View.GONE);
                break;
            case 3:
                updateViews(1);
                lineView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 在动画之前，设置一些状态值，进行更新视图
     */
    public void show() {
        linearBlurView.setVisibility(View.VISIBLE);
        // The blur layer is shown at once, while the guide lines fade in under state 1 and then
        // fade out through state 3.
        startAnimation(lineView, photoFadeInAnimation, 1);
    }

    /**
     * 更换图片
     */
    public void setBitmaps(Bitmap mBlurredBitmap, Bitmap mSourceBitmap) {
        this.blurredBitmap = mBlurredBitmap;
        this.sourceBitmap = mSourceBitmap;
    }

    /**
     * 初始化动画和图片
     */
    public void init(LinearBlurView linearBlurView, LineView lineView, Bitmap mBlurredBitmap, Bitmap mSourceBitImage) {
        this.linearBlurView = linearBlurView;
        this.lineView = lineView;
        this.blurredBitmap = mBlurredBitmap;
        this.sourceBitmap = mSourceBitImage;
        loadAnimations();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getX() with no index reads the first pointer, which becomes the drag anchor.
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                prevFirstPoint.x = event.getX(0);
                prevFirstPoint.y = event.getY(0);
                if(event.getPointerCount()>= 2) {
                    prevSecondPoint.x = event.getX(1);
                    prevSecondPoint.y = event.getY(1);
                }
                // Drag detection resets only when this is the first finger down; the timestamp
                // drives the 300 ms hold rule in ACTION_MOVE.
                if (event.getPointerCount() == 1) {
                    isDragging = false;
                    downTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    // A lift with no drag counts as a tap: the band's centre jumps to the lift
                    // point and the tap sequence runs.
                    if (!isDragging) {
                        centerPoint.x = event.getX();
                        centerPoint.y = event.getY();
                        startAnimation(lineView, fadeInAnimation, 1);
                    } else {
                        startAnimation(lineView, photoFadeOutAnimation, 3);
                        // The views are redrawn with shape 1 right away instead of waiting for the
                        // fade out to end.
                        updateViews(1);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                prevFirstPoint.x = event.getX(0);
                prevFirstPoint.y = event.getY(0);
                // Records both pointers as the rotation baseline, and the spacing as the base for
                // the pinch ratio.
                if(event.getPointerCount()>= 2) {
                    prevSecondPoint.x = event.getX(1);
                    prevSecondPoint.y = event.getY(1);
                    spacing = MathUtils.getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // First move after a second finger lifts: re-anchor on the remaining finger and
                // skip this event, so the centre does not jump.
                if (downPoint.x == -1 && downPoint.y == -1) {
                    downPoint.x = event.getX();
                    downPoint.y = event.getY();
                    break;
                }
                if (event.getPointerCount() == 1) {
                    movePoint.x = event.getX();
                    movePoint.y = event.getY();
                    // Dragging starts when the pointer moved in both x and y since the anchor, or
                    // when more than 300 ms passed since the finger went down. The && binds
                    // tighter than ||, so either condition alone is enough.
                    if ((Math.abs(movePoint.x - downPoint.x) > 0.00000001) && (Math.abs(movePoint.y - downPoint.y) > 0.00000001) || (System.currentTimeMillis() - downTime > 300)) {
                        if (!isDragging) {
                            isDragging = true;
                            startAnimation(lineView, fadeInAnimation, 2);
                        }

                        movePoint.x = event.getX();
                        movePoint.y = event.getY();

                        // The centre moves by the change since the last anchor, and the anchor
                        // then moves to the current point, so offsets add up step by step.
                        centerPoint.x += (movePoint.x - downPoint.x);
                        centerPoint.y += (movePoint.y - downPoint.y);

                        downPoint.x = movePoint.x;
                        downPoint.y = movePoint.y;

                        updateViews(0);
                    }
                }else if(event.getPointerCount()==2){
                    isDragging = true;
                    currFirstPoint.x = event.getX(0);
                    currFirstPoint.y = event.getY(0);
                    currSecondPoint.x = event.getX(1);
                    currSecondPoint.y = event.getY(1);

                    double pi = Math.acos(-1);
                    float first_x = prevSecondPoint.x - prevFirstPoint.x;
                    float first_y = prevSecondPoint.y - prevFirstPoint.y;
                    float sec_x = currSecondPoint.x - currFirstPoint.x;
                    float sec_y = currSecondPoint.y - currFirstPoint.y;
                    // Cosine of the angle between the previous and current vectors from the first
                    // finger to the second. Example: (100,0) then (0,100) gives a dot product of
                    // 0, so cos = 0.
                    double cos = (first_x * sec_x + first_y * sec_y) / Math.sqrt(first_x * first_x + first_y * first_y) / Math.sqrt(sec_x * sec_x + sec_y * sec_y);
                    // Clamped to 0..1, so one event turns the band by at most 90 degrees.
                    cos = Math.max(Math.min(cos, 1), 0);
                    float shift = (float) ((float) Math.acos(cos) * 180 / pi);
                    // The sign of the 2D cross product picks the direction. For the example above
                    // it is 100*100 - 0*0 > 0, so +90 is added.
                    if(first_x*sec_y - sec_x*first_y < 0)shift = -shift;
                    rotation += shift;
                    // Wraps the angle back into 0..360. For example, 350 + 20 = 370 becomes 10.
                    while (rotation > 360)
                        rotation -= 360;
                    while (rotation < 0)
                        rotation = 360 + rotation;

                    double newSpacing = MathUtils.getSpacing(event);
                    double scale = (newSpacing / spacing);
                    // Example: spacing 200 growing to 300 gives scale 1.5, so a radius of 405
                    // becomes 607.5.
                    radius = (float) (radius * scale);
                    radius = Math.max(radius, 40);
                    updateViews(0);

                    // The current readings become the baseline, so each event applies only the
                    // change since the one before.
                    spacing = newSpacing;
                    prevFirstPoint.x = currFirstPoint.x;
                    prevFirstPoint.y = currFirstPoint.y;
                    prevSecondPoint.x = currSecondPoint.x;
                    prevSecondPoint.y = currSecondPoint.y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Marks the anchor as stale for the next single-finger move.
                downPoint.x = -1;
                downPoint.y = -1;
                break;
        }
        return true;
    }

}
