/*
 * Builds the tilt-shift editing layer inside the activity's container with id layout_blur and
 * routes touches to one of two handlers. The layer holds a linear blur view with its line overlay,
 * a round blur view with its circle overlay, and the handlers that drive them. mode selects the
 * behaviour: 0 shows nothing, 1 is linear and 2 is round. setMode shows the chosen pair and hides
 * the other blur view, and onTouchEvent forwards events only to the handler for the current mode.
 * release removes the views and recycles both bitmaps.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brinelin.imageeditlibrary.R;

public class TiltShiftController {

    private Activity activity;
    private Context context;

    private RelativeLayout container;

    private LinearBlurView linearBlurView;
    private LineView       lineView;
    private RoundBlurView  roundBlurView;
    private RoundView      roundView;

    private LinearTiltShiftHandler linearHandler;
    private RoundTiltShiftHandler  roundHandler;

    //模式参数
    private int mode;
    private int size;
    /**
     * Fixed reference width of 800 passed to each view along with scale.
     */
    private int baseSize;
    /**
     * Screen width divided by baseSize; for example 1080 / 800 = 1.35.
     */
    private double scale;

    /**
     * Image rectangle in baseSize units, handed to both overlay views.
     */
    private RectF bound;

    //图片
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;

    public TiltShiftController(Activity activity, Bitmap mSourceBitmap,Bitmap mBlurredBitmap) {
        this.activity = activity;
        this.sourceBitmap = mSourceBitmap;
        this.blurredBitmap = mBlurredBitmap;

        initViews();
    }

    private void initViews() {
        context = activity.getApplicationContext();
        container = (RelativeLayout) activity.findViewById(R.id.layout_blur);

        // Order matters: initHandlers sets size, baseSize and scale, which initBound and the view
        // builders read, and bindHandlers needs the views that addViews creates.
        initHandlers();
        initBound();
        addViews();
        bindHandlers();
    }

    private void initBound() {
        int x;
        int y;
        int w;
        int h;
        // The longer image side is fitted to baseSize. For example, 1600x1200 gives w = 800 and h
        // = 800*1200/1600 = 600, and 1000x2000 gives w = 400 and h = 800.
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            x = 0;
            y = 0;
            w = baseSize;
            h = baseSize * sourceBitmap.getHeight() / sourceBitmap.getWidth();
        } else {
            x = 0;
            y = 0;
            w = baseSize * sourceBitmap.getWidth() / sourceBitmap.getHeight();
            h = baseSize;
        }
        bound = new RectF(x, y, x + w, y + h);
    }

    /**
     * 初始化模式参数，和事件处理类的实例化
     */
    private void initHandlers() {
        roundHandler = new RoundTiltShiftHandler(context);
        linearHandler = new LinearTiltShiftHandler(context);

        mode = 0;
        size = MathUtils.getScreenWidth(context);
        baseSize = 800;
        // Adding 0.0d forces floating-point division, so scale keeps its fraction.
        scale = size / (baseSize + 0.0d);
    }

    private void addLinearBlurView() {
        linearBlurView = new LinearBlurView(context, baseSize, scale);
        // Each view is a size x size square pinned to the top of the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linearBlurView.setLayoutParams(params);
        // Initial draw uses shape code 1, centre (size/2, size/2) and radius 3*size/16; the view
        // stays hidden until a mode shows it.
        linearBlurView.drawLinearShift(1, size / 2, size / 2, 0, 3 * size / 16.0f, blurredBitmap, sourceBitmap);
        linearBlurView.setVisibility(View.GONE);

        // Children added later draw on top, so the line overlay added next sits above this blur
        // view.
        container.addView(linearBlurView);
    }

    private void addLineView() {
        lineView = new LineView(context, baseSize, scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lineView.setLayoutParams(params);
        lineView.setBound(bound);
        lineView.drawTiltShift(size / 2, size / 2, 0, 3 * size / 16.0f);
        lineView.setVisibility(View.GONE);

        container.addView(lineView);
    }

    private void addRoundBlurView() {
        roundBlurView = new RoundBlurView(context, baseSize, scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        roundBlurView.setLayoutParams(params);
        roundBlurView.drawRoundShift(1, size / 2, size / 2, 3 * size / 16.0f, blurredBitmap, sourceBitmap);
        roundBlurView.setVisibility(View.GONE);

        container.addView(roundBlurView);
    }

    private void addRoundView() {
        roundView = new RoundView(context, baseSize, scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        roundView.setLayoutParams(params);
        roundView.setBound(bound);
        roundView.drawRoundShift(size / 2, size / 2, 3 * size / 16.0f);
        roundView.setVisibility(View.GONE);

        container.addView(roundView);
    }

    /**
     * 将Handler和视图实例绑定
     */
    private void bindHandlers() {
        // Each handler keeps its own view and bitmap references from here on; setBitmaps later
        // updates them.
        linearHandler.init(linearBlurView, lineView, sourceBitmap, blurredBitmap);
        roundHandler.init(roundBlurView, roundView, sourceBitmap, blurredBitmap);

    }

    /**
     * 将所有视图添加到Container中
     */
    public void addViews() {
        // Each overlay is added right after its blur view so it draws above it.
        addLinearBlurView();
        addLineView();

        addRoundBlurView();
        addRoundView();
    }

    /**
     * 隐藏所有View，显示选择的模式View
     */
    public void setMode(int mMode) {
        this.mode = mMode;

        switch (mode) {
            case 0:
                // The null checks skip the change when the views or handlers do not exist.
                if (roundBlurView != null && linearBlurView != null) {
                    roundBlurView.setVisibility(View.GONE);
                    linearBlurView.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (roundBlurView != null && linearHandler != null) {
                    roundBlurView.setVisibility(View.GONE);
                    // show makes the linear blur view visible and starts its fade-in sequence.
                    linearHandler.show();
                }
                break;
            case 2:
                if (linearBlurView != null && roundHandler != null) {
                    linearBlurView.setVisibility(View.GONE);
                    roundHandler.show();
                }
                break;
        }
    }

    /**
     * 更换数据源
     */
    public void setBitmaps(Bitmap mSourceBitmap, Bitmap mBlurredBitmap) {
        // A replacement is applied only when both bitmaps have the same sizes as the current pair;
        // otherwise the call does nothing.
        if (mSourceBitmap == null || mBlurredBitmap == null) return;

        int w1 = mSourceBitmap.getWidth();
        int h1 = mSourceBitmap.getHeight();
        int w2 = mBlurredBitmap.getWidth();
        int h2 = mBlurredBitmap.getHeight();
        int w3 = sourceBitmap.getWidth();
        int h3 = sourceBitmap.getHeight();
        int w4 = blurredBitmap.getWidth();
        int h4 = blurredBitmap.getHeight();
        if (w1 == w3 && h1 == h3 && w2 == w4 && h2 == h4) {
            this.sourceBitmap = mSourceBitmap;
            this.blurredBitmap = mBlurredBitmap;
            if (linearHandler != null) {
                linearHandler.setBitmaps(mSourceBitmap, mBlurredBitmap);
            }
            if (roundHandler != null) {
                roundHandler.setBitmaps(mSourceBitmap, mBlurredBitmap);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // In mode 0 the event is still consumed, because true is returned without forwarding it.
        if (mode == 1) {
            return linearHandler.onTouchEvent(event);
        } else if (mode == 2) {
            return roundHandler.onTouchEvent(event);
        }
        return true;
    }

    public void refresh() {
        // Re-applying the current mode runs the chosen handler's show sequence again.
        setMode(mode);
    }

    public Bitmap getLinearBitmap() {
        return linearBlurView.getLinearShiftBitmap();
    }

    public Bitmap getRoundBitmap() {
        return roundBlurView.getRoundShiftBitmap();
    }

    public int getMode() {
        return mode;
    }

    public RectF getBound() {
        return bound;
    }

    public void release() {
        // Views are removed first, so no view still draws the bitmaps once they are recycled
        // below.
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        try {
            // The isRecycled checks stop a bitmap from being recycled twice if release is called
            // more than once.
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
                blurredBitmap = null;
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception e) {
        }
    }

}
