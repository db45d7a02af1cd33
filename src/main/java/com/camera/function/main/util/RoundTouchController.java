/*
 * Drives a circular focus marker on a RoundView from touch input, tracking its centre and radius.
 * onRoundTouchEvent handles three gestures: a tap moves the centre to the release point, a drag
 * starting on one of four corner handles of the circle's bounding square scales the radius, and
 * any other single-finger drag moves the centre while the view is visible. The three fade
 * animations share one listener setup; animMode, set just before each one starts, decides what the
 * start and end callbacks redraw and whether they show the view. setRoundView must be called
 * before any other method that uses roundView, because it also loads the animations.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.camera.function.main.ui.module.RoundView;
import com.brinelin.imageeditlibrary.tiltshift.MathUtils;
import com.brinelin.imageeditlibrary.tiltshift.TouchPoint;
import com.galaxys.camera4k.R;

public class RoundTouchController {
    /************************* 内部需要设定的参数 *****************************/
    private Context context;
    private RoundView roundView;
    private Animation alphaIn, photoAlphaOut, photoAlphaIn;

    // 全局变量,禁止改动
    private int screenSize;
    private float density;

    private float radius;

    private TouchPoint centerPoint = new TouchPoint(), // 当前中心点
            downPoint = new TouchPoint(), // 按下位置的坐标
            currentPoint = new TouchPoint(); // 移动点的坐标
    /**
     * Finger position at the previous resize step, so each move scales by only the new delta.
     */
    private float startX, startY;

    private boolean isDragging; // 是否处于拖动状态
    private boolean hasTouch; // 是否按下了Handle
    /**
     * Also gates centre drags, which can start only more than 100 ms after the press.
     */
    private long downTime; // 按下时间，用于判断拖动
    /**
     * Corner handle under the press: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right.
     */
    private int handleIndex;

    /**
     * Read by all three animations' callbacks, so the mode of the most recently started animation
     * also applies to any that are still running.
     */
    private int animMode;

    public RoundTouchController(Context context) {
        this.context = context;

        screenSize = MathUtils.getScreenWidth(context);

        centerPoint.set(screenSize / 2, screenSize / 2);
        // Example: a 1080 px wide screen starts the circle at (540, 540) with radius 216.
        radius = screenSize * 0.2f;

        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 动画效果
     */
    private void startRoundAnimation(View view, Animation anim, int mode) {
        this.animMode = mode;
        view.startAnimation(anim);
    }

    private void prepareAnimation(Animation anim) {
        // Keeps each fade's final state applied after it ends.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onFocusAnimationStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onFocusAnimationEnd();
            }
        });
    }

    private void loadAnimations() {
        alphaIn = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_in);
        photoAlphaOut = AnimationUtils.loadAnimation(context, R.anim.anim_photo_alpha_out);
        photoAlphaIn = AnimationUtils.loadAnimation(context, R.anim.anim_photo_alpha_in);
        prepareAnimation(alphaIn);
        prepareAnimation(photoAlphaOut);
        prepareAnimation(photoAlphaIn);
    }

    private void onFocusAnimationStart() {
        // Modes 1 and 4 redraw with updateRound and show the view as the fade starts; mode 2 only
        // shows it, because the drag redraws on every move.
        switch (this.animMode) {
            case 1:
                refreshRound();
                roundView.setVisibility(View.VISIBLE);
                break;
            case 2:
                roundView.setVisibility(View.VISIBLE);
                break;
            case 3:
                refreshRound();
                break;
            case 4:
                refreshRound();
                roundView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onFocusAnimationEnd() {
        // Each mode ends with finishRound at the final centre and radius; mode 3 also redraws with
        // updateRound first.
        switch (this.animMode) {
            case 1:
                refreshRoundAlt();
                break;
            case 2:
                refreshRoundAlt();
                break;
            case 3:
                refreshRound();
                refreshRoundAlt();
                break;
            case 4:
                refreshRoundAlt();
                break;
        }
    }

    /**
     * 刷新圆
     */
    private void refreshRound() {
        roundView.updateRound(centerPoint.x, centerPoint.y, radius);
        roundView.invalidate();
    }

    /**
     * 刷新圆
     */
    private void refreshRoundAlt() {
        roundView.finishRound(centerPoint.x, centerPoint.y, radius);
        roundView.invalidate();
    }

    /**
     * 显示圆
     */
    public void showRound() {
        startRoundAnimation(roundView, photoAlphaIn, 1);
    }

    /**
     * 设置圆中心点和半径
     */
    public void setRoundCenter(float x, float y, float r) {
        // Sets the geometry directly and redraws without animating; later gestures start from
        // these values.
        centerPoint.x = x;
        centerPoint.y = y;
        radius = r;
        roundView.updateRound(x, y, r);
        roundView.invalidate();
    }

    /**
     * 设置圆宽度和高度
     */
    public void setViewSize(int width, int height) {
        roundView.setViewSize(width, height);
    }

    /**
     * 设置圆控制对象
     */
    public void setRoundView(RoundView roundView) {
        this.roundView = roundView;
        // Animations are loaded here because their callbacks draw on roundView.
        loadAnimations();
    }

    /**
     * 处理触摸事件
     */
    public boolean onRoundTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downPoint anchors centre drags and is updated on every press.
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                if (event.getPointerCount() == 1) {
                    isDragging = false;
                    downTime = System.currentTimeMillis();
                    // Only a press inside a handle zone arms resizing.
                    if (hitTestHandle(event) != 0) {
                        hasTouch = true;
                        handleIndex = hitTestHandle(event);
                        startX = event.getX();
                        startY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hasTouch) {
                    hasTouch = false;
                }
                if (event.getPointerCount() == 1) {
                    //只是单纯的TapUp事件
                    if (!isDragging) {
                        // A release without dragging is a tap: the centre jumps to the release
                        // point, and the mode 4 fade redraws the circle there even if it was
                        // hidden.
                        centerPoint.x = event.getX();
                        centerPoint.y = event.getY();
                        startRoundAnimation(roundView, alphaIn, 4);
                        return true;
                    } else {
                        // After a drag, a visible circle fades in with mode 1, is redrawn at once
                        // and false is returned; a hidden circle just returns true.
                        if (roundView.getVisibility() == View.VISIBLE) {
                            startRoundAnimation(roundView, photoAlphaIn, 1);
                            refreshRound();
                            return false;
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // -1, set when a secondary finger lifts, marks the anchor as stale; re-anchor and
                // move nothing, so the circle does not jump toward the remaining finger.
                if (downPoint.x == -1 && downPoint.y == -1) {
                    downPoint.x = event.getX();
                    downPoint.y = event.getY();
                    return true;
                }
                if (event.getPointerCount() == 1) {
                    currentPoint.x = event.getX();
                    currentPoint.y = event.getY();
                    if (hasTouch) {
                        if (!isDragging) {
                            isDragging = true;
                            //开始模式2动画
                            startRoundAnimation(roundView, photoAlphaIn, 2);
                        }
                        //调整圆大小
                        float c1x = centerPoint.x, c1y = centerPoint.y, c2x = centerPoint.x, c2y = centerPoint.y;
                        // c1 becomes the grabbed corner, radius away from the centre on both axes
                        // in the handle's direction; c2 stays at the centre.
                        if (handleIndex == 1) {
                            c1x -= radius;
                            c1y -= radius;
                        } else if (handleIndex == 2) {
                            c1x += radius;
                            c1y -= radius;
                        } else if (handleIndex == 3) {
                            c1x -= radius;
                            c1y += radius;
                        } else if (handleIndex == 4) {
                            c1x += radius;
                            c1y += radius;
                        }
                        // x1,y1 is the corner's offset from the centre before the move; px4,py4 is
                        // that offset shifted by the finger's delta.
                        float x2 = (currentPoint.x - startX),
                                y2 = (currentPoint.y - startY),
                                x1 = (c1x - c2x),
                                y1 = (c1y - c2y);
                        float px1 = x2 + c1x - c2x,
                                py1 = y2 + c1y - c2y,

                                px3 = x1,
                                py3 = y1,
                                px4 = px1,
                                py4 = py1;
                        // The scale is the ratio of the new corner distance to the old one.
                        // Example: radius 200 with handle 4 gives an old offset of (200, 200),
                        // about 282.8 long; a (20, 20) drag gives (220, 220), about 311.1, so the
                        // scale is 1.1 and the radius becomes 220.
                        float pxy3 = (float) Math.sqrt((px3 * px3 + py3 * py3)),       // src distance
                                pxy4 = (float) Math.sqrt((px4 * px4 + py4 * py4)),
                                scaleXY = pxy4 / pxy3;                                   // ~scale
                        // After scaling, the radius is held at a minimum of 40 px, a pixel value
                        // not scaled by density, and it has no upper bound.
                        radius *= scaleXY;
                        //设置最小半径
                        radius = Math.max(radius, (int) (40));
                        refreshRound();
                        // Resize deltas are relative to the previous move, so the reference point
                        // advances after each step.
                        startX = currentPoint.x;
                        startY = currentPoint.y;
                        return false;
                    } else {
                        //当没有拖动Handler时候，只是移动圆心
                        if (Math.abs(currentPoint.x - downPoint.x) > 0.00000001 &&
                                Math.abs(currentPoint.y - downPoint.y) > 0.00000001 &&
                                System.currentTimeMillis() - downTime > 100) {
                            //是否处于拖动状态
                            if (!isDragging) {
                                isDragging = true;
                                if (roundView.getVisibility() == View.VISIBLE) {
                                    // The first drag move fades a visible circle in with mode 2.
                                    startRoundAnimation(roundView, photoAlphaIn, 2);
                                }
                            }
                            if (roundView.getVisibility() == View.VISIBLE) {
                                // A move counts only when both x and y have changed since the
                                // anchor and more than 100 ms have passed since the press, so a
                                // purely horizontal or vertical move does not drag the circle, and
                                // a hidden circle stays put; the centre shifts by the finger's
                                // delta and the anchor advances.
                                centerPoint.x += (currentPoint.x - downPoint.x);
                                centerPoint.y += (currentPoint.y - downPoint.y);
                                downPoint.x = currentPoint.x;
                                downPoint.y = currentPoint.y;
                                refreshRound();
                                return false;
                            }
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Marks the anchor as stale for the next move.
                downPoint.x = -1;
                downPoint.y = -1;
                break;
        }
        // Unhandled events, including moves with more than one pointer, return true.
        return true;
    }

    /**
     * 判断是否在Handle上面，必须在按下区域
     */
    public int hitTestHandle(MotionEvent e) {

        // Each corner of the bounding square has a circular zone of radius 40 dp; corners are
        // tested in order 1 to 4 and the first match wins, which matters when a small circle makes
        // the zones overlap. Example: radius 40 at density 3 puts the corners 80 px apart while
        // each zone has a 120 px radius, so a touch midway between the top corners returns 1.
        float ex = e.getX(), ey = e.getY();
        if ((ex - (centerPoint.x - radius)) * (ex - (centerPoint.x - radius)) +
                (ey - (centerPoint.y - radius)) * (ey - (centerPoint.y - radius)) <
                40 * density * 40 * density) return 1;
        if ((ex - (centerPoint.x + radius)) * (ex - (centerPoint.x + radius)) +
                (ey - (centerPoint.y - radius)) * (ey - (centerPoint.y - radius)) <
                40 * density * 40 * density) return 2;
        if ((ex - (centerPoint.x - radius)) * (ex - (centerPoint.x - radius)) +
                (ey - (centerPoint.y + radius)) * (ey - (centerPoint.y + radius)) <
                40 * density * 40 * density) return 3;
        if ((ex - (centerPoint.x + radius)) * (ex - (centerPoint.x + radius)) +
                (ey - (centerPoint.y + radius)) * (ey - (centerPoint.y + radius)) <
                40 * density * 40 * density) return 4;

        return 0;

    }

    /**
     * 隐藏
     */
    public void hideRound() {
        // Stops any running fade, then removes the view from layout.
        roundView.clearAnimation();
        roundView.setVisibility(View.GONE);
    }

    /**
     * 获取中心坐标
     */
    public float getCenterX() {
        return centerPoint.x;
    }

    /**
     * 获取中心坐标
     */
    public float getCenterY() {
        return centerPoint.y;
    }

    /**
     * 获取半径
     */
    public float getRadius() {
        return radius;
    }

}
