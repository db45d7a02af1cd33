/*
 * Lets the user place, drag and pinch-resize a circular tilt-shift area, with the same animation
 * states and shape codes as the linear handler but no rotation. onTouchEvent updates the shared
 * centerPoint and radius and pushes them to the blur view and the circle overlay through
 * updateViews. All three fades share one listener that branches only on animationState. init must
 * come before show or any touch event.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brinelin.imageeditlibrary.R;

public class RoundTiltShiftHandler {

    private Context context;

    private RoundBlurView roundBlurView;
    private RoundView     roundView;

    //参数
    private int size;
    private boolean isDragging;
    private double spacing;
    /**
     * Circle radius in view pixels; pinching scales it, with a minimum of 40.
     */
    private float radius;
    private long downTime;

    //动画
    private Animation fadeInAnimation;
    private Animation photoFadeInAnimation;
    private Animation photoFadeOutAnimation;

    /**
     * 1 = tap or show sequence, 2 = drag started, 3 = final fade out; set by startAnimation just
     * before each animation runs.
     */
    private int animationState;
    private TouchPoint centerPoint = new TouchPoint();
    /**
     * Drag anchor; (-1,-1) after ACTION_POINTER_UP means the next single-finger move re-anchors.
     */
    private TouchPoint downPoint = new TouchPoint();
    private TouchPoint movePoint = new TouchPoint();

    //图片
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;

    /**
     * On a 1080 px screen the circle starts at (540,540) with radius 1080/4 = 270.
     */
    public RoundTiltShiftHandler(Context context) {
        this.context = context;
        size = MathUtils.getScreenWidth(context);
        centerPoint.set(size / 2, size / 2);
        radius = size / 4.0f;
    }

    /**
     * 更新视图
     */
    private void updateViews(int shift) {
        // Shape code 0 is used while the user interacts and 1 when an interaction finishes; the
        // circle overlay gets only the geometry.
        roundBlurView.drawRoundShift(shift, centerPoint.x, centerPoint.y, radius, sourceBitmap, blurredBitmap);
        roundBlurView.invalidate();

        roundView.drawRoundShift(centerPoint.x, centerPoint.y, radius);
        roundView.invalidate();
    }

    private void startAnimation(View view, Animation animation, int state) {
        this.animationState = state;
        view.startAnimation(animation);
    }

    private void attachListener(Animation animation) {
        // Fill-after keeps the overlay at the alpha of each fade's final frame.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onShiftStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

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

        attachListener(fadeInAnimation);
        attachListener(photoFadeOutAnimation);
        attachListener(photoFadeInAnimation);
    }

    /**
     * 若当前为动画状态，动画开始时，会调用此方法
     */
    private void onShiftStart() {
        // The start callback redraws with shape 0 for states 1 and 3, and shows the circle for
        // states 1 and 2.
        switch (animationState) {
            case 1:
                updateViews(0);
                roundView.setVisibility(View.VISIBLE);
                break;
            case 2:
                roundView.setVisibility(View.VISIBLE);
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
                // Chaining the fade out with state 3 makes its end callback run the finishing
                // branch below.
                startAnimation(roundView, photoFadeOutAnimation, 3);
                break;
            case 2:
                updateViews(0);
                roundView.setVisibility(View.GONE);
                break;
            case 3:
                updateViews(1);
                roundView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 动画之前，做一些参数设置和初始化
     */
    public void show() {
        roundBlurView.setVisibility(View.VISIBLE);
        startAnimation(roundView, photoFadeInAnimation, 1);
    }

    /**
     * 设置图片
     */
    public void setBitmaps(Bitmap mBlurredBitmap, Bitmap mSourceBitmap) {
        this.blurredBitmap = mBlurredBitmap;
        this.sourceBitmap = mSourceBitmap;
    }

    public void init(RoundBlurView roundBlurView, RoundView roundView, Bitmap mBlurredBitmap, Bitmap mSourceBitmap) {
        this.roundBlurView = roundBlurView;
        this.roundView = roundView;
        this.blurredBitmap = mBlurredBitmap;
        this.sourceBitmap = mSourceBitmap;
        loadAnimations();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                if (event.getPointerCount() == 1) {
                    isDragging = false;
                    downTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    // A lift with no drag moves the circle's centre to the lift point.
                    if (!isDragging) {
                        centerPoint.x = event.getX();
                        centerPoint.y = event.getY();
                        startAnimation(roundView, fadeInAnimation, 1);
                    } else {
                        startAnimation(roundView, photoFadeOutAnimation, 3);
                        // The shape-1 redraw happens at once, alongside the fade out.
                        updateViews(1);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the spacing base; third and later fingers leave it
                // alone.
                if(event.getPointerCount() == 2) {
                    spacing = MathUtils.getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // First move after a finger lifts: take the remaining finger as the new anchor and
                // skip this event.
                if (downPoint.x == -1 && downPoint.y == -1) {
                    downPoint.x = event.getX();
                    downPoint.y = event.getY();
                    break;
                }
                if (event.getPointerCount() == 1) {
                    movePoint.x = event.getX();
                    movePoint.y = event.getY();
                    // Because && binds tighter than ||, this reads (moved in both x and y) or
                    // (held more than 300 ms since the first finger went down).
                    if ((Math.abs(movePoint.x - downPoint.x) > 0.00000001) && (Math.abs(movePoint.y - downPoint.y) > 0.00000001) || (System.currentTimeMillis() - downTime > 300)) {
                        if (!isDragging) {
                            isDragging = true;
                            startAnimation(roundView, fadeInAnimation, 2);
                        }
                        // Adds the change since the last anchor, then advances the anchor so the
                        // next move is relative to this one.
                        centerPoint.x += (movePoint.x - downPoint.x);
                        centerPoint.y += (movePoint.y - downPoint.y);

                        downPoint.x = movePoint.x;
                        downPoint.y = movePoint.y;

                        updateViews(0);
                    }
                } else if (event.getPointerCount() == 2) {
                    isDragging = true;
                    double newSpacing = MathUtils.getSpacing(event);
                    // Example: spacing 300 falling to 150 gives scale 0.5, so a radius of 270
                    // becomes 135; repeated shrinking stops at 40.
                    double scale = newSpacing / spacing;
                    radius = (float) (radius * scale);
                    radius = Math.max(radius, 40);
                    updateViews(0);
                    // Storing the new spacing makes each event's scale relative to the previous
                    // event, not to the start of the pinch.
                    spacing = newSpacing;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                downPoint.x = -1;
                downPoint.y = -1;
                break;
        }
        return true;
    }

}
