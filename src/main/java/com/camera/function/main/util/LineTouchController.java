/*
 * Drives a horizontal guide line on a LineView from touch input, using a centre point and a
 * radius, with one drag handle radius/2 above the centre and one radius/2 below. onLineTouchEvent
 * turns a drag that starts near a handle into a radius change, and any other single-finger drag
 * into a move of the centre, redrawing through refreshLine on each step. The three fade animations
 * share one listener setup: animMode, set just before each animation starts, decides what the
 * start and end callbacks redraw. setLineView must run before showLine, setLineCenter, setViewSize
 * or any touch handling, because those use lineView and the animations it loads.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.camera.function.main.ui.module.LineView;
import com.brinelin.imageeditlibrary.tiltshift.MathUtils;
import com.brinelin.imageeditlibrary.tiltshift.TouchPoint;
import com.galaxys.camera4k.R;

public class LineTouchController {
    private Context context;
    private LineView lineView;
    private Animation lineAlphaIn, alphaInLine, lineAlphaOut;

    // 全局变量,禁止改动
    private int screenWidth, screenHeight;
    private float density;
    /**
     * Distance between the two handles, since hitTestHandle places them at centre ± radius/2.
     */
    private float radius;

    private TouchPoint centerPoint = new TouchPoint(), // 当前中心直线中心点
            downPoint = new TouchPoint(), // 按下位置的坐标
            currentPoint = new TouchPoint(); // 移动点的坐标
    /**
     * downX/downY keep the press position for the tap-versus-drag test on release; lastX/lastY
     * track the previous finger position while resizing, and only the y delta feeds the radius.
     */
    private float downX, downY, lastX, lastY;
    /**
     * 1 for the handle above the centre, 2 for the one below, as returned by hitTestHandle.
     */
    private int handleSide;

    private boolean isDragging;
    private boolean hasTouch;
    private long downTime;

    /**
     * One field read by all three animations' callbacks, so starting a new animation changes what
     * a still-running one does when it ends.
     */
    private int animMode;

    /************************* 构造函数 **************************************/

    public LineTouchController(Context context) {
        this.context = context;

        screenWidth = MathUtils.getScreenWidth(context);
        screenHeight = MathUtils.getScreenHeight(context);

        centerPoint.set(screenWidth / 2, screenWidth / 2);
        // Example: a 2000 px high screen gives an initial radius of 800, inside the 400 to 1200
        // range that resizing clamps to.
        radius = (screenHeight) * 0.4f;

        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 动画效果
     */
    private void startLineAnimation(View view, Animation anim, int mode) {
        this.animMode = mode;
        view.startAnimation(anim);
    }

    private void prepareAnimation(Animation anim) {
        // Keeps each fade's final state applied after it ends instead of snapping back.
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
        lineAlphaIn = AnimationUtils.loadAnimation(context, R.anim.line_alpha_in);
        alphaInLine = AnimationUtils.loadAnimation(context, R.anim.alpha_in_line);
        lineAlphaOut = AnimationUtils.loadAnimation(context, R.anim.line_alpha_out);

        prepareAnimation(lineAlphaIn);
        prepareAnimation(alphaInLine);
        prepareAnimation(lineAlphaOut);
    }

    private void onFocusAnimationStart() {
        // Modes 1 and 2 redraw the line and make the view visible as the fade starts, so a hidden
        // line appears at the current centre and radius.
        switch (this.animMode) {
            case 1:
                refreshLine();
                lineView.setVisibility(View.VISIBLE);
                break;
            case 2:
                refreshLine();
                lineView.setVisibility(View.VISIBLE);
                break;
            case 3:
                refreshLine();
                break;
        }
    }

    private void onFocusAnimationEnd() {
        // Every mode ends by handing only the centre y and the radius to finishLine.
        switch (this.animMode) {
            case 1:
                refreshLineY();
                break;
            case 2:
                refreshLineY();
                break;
            case 3:
                refreshLineY();
                break;
        }
    }

    /**
     * 刷新线, 带参数
     */
    private void refreshLine() {
        lineView.updateLine(centerPoint.x, centerPoint.y, radius);
        lineView.invalidate();
    }

    /**
     * 刷新线, 仅纵坐标和半径
     */
    private void refreshLineY() {
        lineView.finishLine(centerPoint.y, radius);
        lineView.invalidate();
    }

    /**
     * 显示中心线
     */
    public void showLine() {
        startLineAnimation(lineView, lineAlphaIn, 1);
    }

    /**
     * 设置线中心点和半径
     */
    public void setLineCenter(float x, float y, float radius) {
        // Stores the values so later drags and hitTestHandle start from them, then redraws at once
        // without animating.
        centerPoint.x = x;
        centerPoint.y = y;
        this.radius = radius;

        lineView.updateLine(x, y, radius);
        lineView.invalidate();
    }

    /**
     * 设置控制线宽度和高度
     */
    public void setViewSize(int width, int height) {
        lineView.setViewSize(width, height);
    }

    /**
     * 设置线
     */
    public void setLineView(LineView lineView) {
        this.lineView = lineView;
        // Animations are loaded here rather than in the constructor because their callbacks draw
        // on lineView.
        loadAnimations();
    }

    /**
     * 线拖动事件
     */
    public boolean onLineTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            //第一根手指按下
            case MotionEvent.ACTION_DOWN:
                // downPoint anchors incremental moves and is set on every press; the other fields
                // are reset only for a single-finger press.
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();
                    isDragging = false;
                    downTime = System.currentTimeMillis();
                    //当点击到Handler时
                    if (hitTestHandle(event) != 0) {
                        hasTouch = true;
                        handleSide = hitTestHandle(event);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                }
                break;
            //第一根手指离开
            case MotionEvent.ACTION_UP:
                // Any release ends a handle grab.
                if (hasTouch) {
                    hasTouch = false;
                }
                // With no drag the line fades in and true is returned; after a drag whose total
                // offset from the press is 20 px or more on either axis, false is returned with no
                // animation; a drag ending within 20 px of the press fades in like a tap.
                if (event.getPointerCount() == 1) {
                    float sx = event.getX(),
                            sy = event.getY();

                    float a = sx - downX, b = sy - downY;
                    float absA = Math.abs(a), absB = Math.abs(b);
                    if (!isDragging) {
                        startLineAnimation(lineView, alphaInLine, 1);
                        return true;
                    } else if (absA >= 20 || absB >= 20) return false;
                    else {
                        startLineAnimation(lineView, alphaInLine, 1);
                        return true;
                    }
                }
                break;
            //别的手指抬起
            case MotionEvent.ACTION_POINTER_UP:
                // -1 marks the anchor as stale after a secondary finger lifts, so the next move
                // re-anchors instead of jumping the line by the distance to the remaining finger.
                downPoint.x = -1;
                downPoint.y = -1;
                break;
            //手指移动
            case MotionEvent.ACTION_MOVE:
                // First move after the anchor went stale: re-anchor and move nothing.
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
                            // The first resize move of a gesture fades the line in with mode 2.
                            startLineAnimation(lineView, lineAlphaIn, 2);
                        }
                        //调整线大小
                        float oldRp1y = centerPoint.y, oldRp2y = centerPoint.y;
                        // oldRp2y is the grabbed handle's position before this move; oldRp1y is
                        // that position shifted by the finger's vertical delta since the last
                        // event.
                        if (handleSide == 1) oldRp2y -= radius / 2;
                        else if (handleSide == 2) oldRp2y += radius / 2;
                        oldRp1y = currentPoint.y - lastY + oldRp2y;
                        // The radius grows or shrinks by the full change in the handle's distance
                        // from the centre. Example: centre y 500, radius 400, handle 1 at 300; a
                        // 10 px drag upward moves it to 290, so oldV is -200, newV is -210, absV
                        // is 5 and the radius becomes 410.
                        float oldV = oldRp2y - centerPoint.y,
                                newV = oldRp1y - centerPoint.y,
                                offsetV = (newV - oldV) / 2,
                                absV = (float) Math.sqrt(offsetV * offsetV);
                        if (Math.sqrt(newV * newV) > Math.sqrt(
                                oldV * oldV)) radius += absV * 2;
                        else if (Math.sqrt(newV * newV) < Math.sqrt(
                                oldV * oldV)) radius -= absV * 2;
                        // Clamped to 20 to 60 percent of the screen height, for example 400 to
                        // 1200 px on a 2000 px screen.
                        radius = Math.max(radius, screenHeight * 0.2f);
                        radius = Math.min(radius, screenHeight * 0.6f);

                        refreshLine();
                        // Resize deltas are relative to the previous move, so the reference
                        // position advances after each step.
                        lastX = currentPoint.x;
                        lastY = currentPoint.y;
                        return false;
                    } else {
                        //是否离开中心线
                        if (Math.abs(currentPoint.y - centerPoint.y) > 5) {
                            //是否处于拖动状态
                            if (!isDragging) {
                                isDragging = true;
                                // The first move of a centre drag fades in with alphaInLine in
                                // mode 2.
                                startLineAnimation(lineView, alphaInLine, 2);
                            }
                            //移动中心点
                            currentPoint.x = event.getX();
                            currentPoint.y = event.getY();

                            // The centre moves only while the finger is more than 5 px above or
                            // below the current line, and it moves by the finger's delta since the
                            // anchor. Example: anchor (300, 600), finger (300, 610), centre (540,
                            // 500) gives a new centre of (540, 510) and a new anchor of (300,
                            // 610).
                            centerPoint.x += (currentPoint.x - downPoint.x);
                            centerPoint.y += (currentPoint.y - downPoint.y);
                            downPoint.x = currentPoint.x;
                            downPoint.y = currentPoint.y;

                            refreshLine();
                            return false;
                        }
                    }
                }
                break;
        }
        // Events not handled above, including moves with more than one pointer, return true.
        return true;
    }

    /**
     * 判断是否在Handle上面，必须在按下区域
     */
    public int hitTestHandle(MotionEvent e) {

        // Each handle zone is a band 40 dp tall just outside its handle, above rp1y for handle 1
        // and below rp2y for handle 2; a touch between the handles, or exactly on one, returns 0.
        // Example: centre 500, radius 400, density 2 gives handle 1 for y strictly between 220 and
        // 300 and handle 2 for y strictly between 700 and 780.
        double ey = e.getY(), rp1y = centerPoint.y - radius / 2.0,
                rp2y = centerPoint.y + radius / 2.0;
        if (rp1y - ey < 40 * density && ey < rp1y) {
            return 1;
        } else if (ey - rp2y < 40 * density && ey > rp2y) {
            return 2;
        }
        return 0;
    }

    /**
     * 隐藏
     */
    public void hideLine() {
        // Stops any running fade, then removes the view from layout.
        lineView.clearAnimation();
        lineView.setVisibility(View.GONE);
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
