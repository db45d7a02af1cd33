/*
 * Runs the doodle editing screen. It borrows the drawing panel, stroke toolbar, touch strip and
 * seek bar from the hosting EditImageActivity and keeps three flags, paintMode, eraserMode and
 * mosaicMode, that decide which DoodleView.Mode is active. enterDoodleMode wires the views once
 * and then, after a short delay, swaps the main image for the doodle panel. Paint and eraser
 * clicks, colour picks and the list's special item all go through the toggle methods, which update
 * the flags, button icons and panel mode together. save takes the panel's merged bitmap, hands it
 * to the activity, and resetEditState restores the normal screen.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.helper2.Logger;
import com.base.common.imageanim.MySeekBarView;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

/**
 * 涂鸦Fragment
 */
public class DoodleFragment extends EditBaseFragment implements View.OnClickListener, ColorListAdapter.OnColorSelectListener {
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.i";

    public static DoodleFragment newInstance() {
        DoodleFragment fragment = new DoodleFragment();
        return fragment;
    }

    /**
     * The drawing panel is taken from activity.doodlePanel in initViews and stays null until the
     * first enterDoodleMode.
     */
    private DoodleView doodleView;
    private EditImageActivity activity;
    private View rootView;
    /**
     * These three views and strokeSeekBar belong to the activity's layout, not to rootView;
     * initViews assigns them.
     */
    public LinearLayout toolLayout;
    public FrameLayout touchArea;
    public MySeekBarView strokeSeekBar;


    private RecyclerView colorList;
    private ColorListAdapter colorAdapter;

    private ImageView paintIcon;
    private TextView paintText;
    private ImageView eraserIcon;
    private TextView eraserText;
    private LinearLayout eraserLayout;
    private LinearLayout paintLayout;

    /**
     * The toggles keep eraserMode and mosaicMode from both being true, and paint and eraser from
     * both being true. Mosaic counts as a form of painting: toggleMosaic also sets paintMode.
     */
    public boolean paintMode = true;
    public boolean eraserMode = false;
    public boolean mosaicMode = false;
    /**
     * Antialiased, dithered and filtered paint that PaintDrawCallback uses to draw the doodle
     * layer.
     */
    private Paint paint;

    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated tree is cached, so a re-created view returns the same tree and the views
        // found in initViews stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_doodle, null);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }




    /**
     * 初始化控件
     */
    private boolean needInit = true;

    /**
     * Copies the shared views from the activity, finds this fragment's own buttons and colour
     * list, and wires their listeners. It then applies the default white 3dp style before setting
     * up the seek bar, whose own initial progress may override that width.
     */
    private void initViews() {

        doodleView = activity.doodlePanel;
        toolLayout = activity.paintStrokeLayout;
        touchArea = activity.paintStrokeTouchLayout;
        strokeSeekBar = activity.paintStrokeSeekBar;

        // The toolbar is hidden while a stroke is being drawn and shown again when it ends, each
        // time with a 50 ms fade.
        doodleView.setOnDoodlerTouchListener(new DoodleView.DoodleTouchListener() {
            @Override
            public void onDoodleStart() {
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(50);
                toolLayout.startAnimation(animation);
                toolLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDoodleEnd() {
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(50);
                toolLayout.startAnimation(animation);
                toolLayout.setVisibility(View.VISIBLE);
            }

        });


        colorList = (RecyclerView) rootView.findViewById(R.id.paint_color_list);

        paintIcon = (ImageView) rootView.findViewById(R.id.paint);
        eraserIcon = (ImageView) rootView.findViewById(R.id.paint_eraser);

        eraserLayout = (LinearLayout) rootView.findViewById(R.id.ll_eraser);
        paintLayout = (LinearLayout) rootView.findViewById(R.id.ll_paint);

        paintText = (TextView) rootView.findViewById(R.id.tv_doodle_paint);
        eraserText = (TextView) rootView.findViewById(R.id.tv_doodle_eraser);

        initColorList();

        eraserLayout.setOnClickListener(this);
        paintLayout.setOnClickListener(this);
        paint = new Paint();
        paint.setAntiAlias(true);// 设置是否使用抗锯齿功能
        paint.setDither(true); // 设定是否使用图像抖动处理，会使绘制出来的图片颜色更加平滑和饱满，图像更加清晰
        paint.setFilterBitmap(true);

        // Forward touches on the surrounding area to the seek bar, vertically centered and clamped to its width
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch at any height is moved to the bar's vertical centre and clamped to its
                // track. With left 40 and width 600, an event x of 20 becomes -20 and is clamped
                // to 0, and x 700 becomes 660 and is clamped to 600.
                Rect seekRect = new Rect();
                strokeSeekBar.getHitRect(seekRect);

                // height() / 2 is integer division, so an odd height rounds the centre down.
                float y = (seekRect.top + seekRect.height() / 2);
                float x = event.getX() - seekRect.left;

                float min = 0;
                float max = seekRect.width();


                if (x < min) x = min;
                if (x > max) x = max;


                MotionEvent rev = MotionEvent.obtain(
                        event.getDownTime(),
                        event.getEventTime(),
                        event.getAction(),
                        x,
                        y,
                        event.getMetaState()
                );

                // The seek bar's answer becomes this listener's result, so the strip consumes
                // touches only when the bar does.
                return strokeSeekBar.onTouchEvent(rev);

            }
        });


        initDoodleStyle();
        initStrokeSeekBar();


    }


    /**
     * Builds a horizontal list. This fragment is the adapter's listener and receives
     * onColorSelected and onSpecialItemClick.
     */
    private void initColorList() {
        colorList.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(layoutManager);

        colorAdapter = new ColorListAdapter(getContext(), this);
        colorList.setAdapter(colorAdapter);


    }




    @Override
    public void onClick(View v) {

        // Tapping a mode button shows a hidden toolbar, and tapping the already-active button
        // hides it again. Only a tap on the inactive mode goes on to switch modes.
        if (v == eraserLayout) {
            if (toolLayout.getVisibility() == View.GONE) {
                toolLayout.setVisibility(View.VISIBLE);
            } else if (eraserMode) {
                toolLayout.setVisibility(View.GONE);
            }

            if (eraserMode) return;
            // Remembers that mosaic was active, so syncColorSelection can bring it back when paint
            // is chosen again.
            if (mosaicMode) mosaicPending = true;
            toggleEraser();
            // -1 clears the colour highlight while erasing.
            colorAdapter.setSelectedPosition(-1);
        } else if (v == paintLayout) {
            if (toolLayout.getVisibility() == View.GONE) {
                toolLayout.setVisibility(View.VISIBLE);
            } else if (paintMode) {
                toolLayout.setVisibility(View.GONE);
            }
            // togglePaint is reached only while paintMode is false, so here it always turns paint
            // on and clears eraser and mosaic.
            if (paintMode) return;
            togglePaint();
            syncColorSelection();
        }
    }


    /**
     * Returns the activity to its non-editing state: editMode 0, first pager page, main image
     * visible, doodle cleared and hidden, and bottom, apply, compare and tool views hidden.
     */
    public void resetEditState() {
        activity.editMode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.mainImage.setVisibility(View.VISIBLE);
        doodleView.clearDoodle();
        doodleView.setVisibility(View.GONE);
        activity.bottomBtnLayout.setVisibility(View.GONE);
        activity.currentEditName.setText("");
        activity.applyButton.setVisibility(View.GONE);
        toolLayout.setVisibility(View.GONE);
        activity.compareImage.setVisibility(View.GONE);
        activity.compareButton.setVisibility(View.GONE);
    }

    public void enterDoodleMode() {
        // initViews runs only once and reads views from the activity, so setActivity must be
        // called before the first enterDoodleMode.
        if (needInit) {
            initViews();
            needInit = false;
        }
        // Records this editor as the activity's current mode; resetEditState sets it back to 0.
        activity.editMode = 6;
        activity.compareImage.setImageBitmap(activity.mainBitmap);
        activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setScaleEnabled(false);
        activity.applyButton.setVisibility(View.GONE);
        // The panel is set up 80 ms later on this thread's looper. The null check skips setup if
        // the activity or its bitmap is gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.mainBitmap == null) {
                    return;
                }
                doodleView.setVisibility(View.VISIBLE);
                doodleView.setBtnCommit(activity.applyButton);
                doodleView.setBtnCompare(activity.compareButton);
                doodleView.setBaseImage(activity.mainBitmap, activity.mainImage);
                // The main image is hidden only after the panel has received it as its base image.
                activity.mainImage.setVisibility(View.GONE);
                activity.compareImage.setVisibility(View.GONE);

                toolLayout.setVisibility(View.VISIBLE);
            }
        }, 80);
    }


    @Override
    public void onSpecialItemClick(int position) {
        if (mosaicMode) return;

        toggleMosaic();
    }

    @Override
    public void onColorSelected(int position, int color) {
        mosaicMode = false;
        mosaicPending = false;
        setPaintColor(color);
    }


    /**
     * The max is 25dp in pixels, and the listener turns progress into a width via progress/3 dp.
     * At density 3 the max is 75, so progress 75 gives 25dp = 75px. The starting progress 37 would
     * give 12dp = 36px, with integer division truncating.
     */
    protected void initStrokeSeekBar() {

        int maxStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());


        strokeSeekBar.setMax(maxStroke);

        strokeSeekBar.setOnProgressChangedListener(new MySeekBarView.ProgressListener(){

            @Override
            public void onProgressChanged(MySeekBarView view, int progress, boolean fromUser) {
                int pro = progress/3;
                float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pro, getResources().getDisplayMetrics());

                doodleView.setStrokeWidth(stroke);
            }

            @Override
            public void onStartTrackingTouch(MySeekBarView view) {

            }

            @Override
            public void onStopTrackingTouch(MySeekBarView view) {

            }
        });

        strokeSeekBar.setProgress(maxStroke/2);

    }


    /**
     * Sets the defaults. Since paintMode starts true, updatePaintMode selects the paint button and
     * DOODLE mode.
     */
    private void initDoodleStyle() {
        doodleView.setColor(Color.WHITE);

        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        doodleView.setStrokeWidth(stroke);

        updatePaintMode();
    }
    // Set when the eraser is chosen while mosaic is active, so returning to paint restores mosaic
    private boolean mosaicPending = false;

    /**
     * Called right after togglePaint turns paint on. A pending mosaic is restored and list
     * position 0 highlighted. Otherwise the entry matching the panel's current colour is
     * highlighted, and in both cases the list scrolls to it.
     */
    private void syncColorSelection() {

        if (mosaicPending) {
            Logger.log(TAG, "切换到马赛克模式");
            mosaicMode = true;
            // applyDoodleMode also hands the panel its base image again.
            applyDoodleMode();

            colorAdapter.setSelectedPosition(0);
            colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
            mosaicPending = false;
            return;
        }

        int color = doodleView.getColor();
        colorAdapter.selectColor(color);
        colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
    }




    /**
     * If paint is already active only the mode is refreshed; otherwise togglePaint turns paint on,
     * which clears eraser and mosaic.
     */
    protected void setPaintColor(int color) {
        doodleView.setColor(color);
        if (paintMode) {
            updatePaintMode();
            return;
        }
        togglePaint();
    }

    /**
     * Only turning paint on clears the other modes. Turning it off leaves the panel mode to
     * updatePaintMode, which falls back to DOODLE when neither other flag is set.
     */
    private void togglePaint() {
        paintMode = !paintMode;
        if (paintMode) {
            mosaicMode = false;
            applyDoodleMode();
            eraserMode = false;
            updateEraserMode();
        }
        updatePaintMode();
    }

    /**
     * The icon and text colour reflect paintMode alone. The panel mode gives eraser priority over
     * mosaic, the same order updateEraserMode uses.
     */
    private void updatePaintMode() {
        int paintIconId = paintMode ? R.drawable.doodle_paint_selected : R.drawable.doodle_paint_normal;
        paintIcon.setImageResource(paintIconId);

        paintText.setTextColor(Color.parseColor(paintMode ? "#f7b935" : "#8affffff"));
        if (eraserMode)
            doodleView.setMode(DoodleView.Mode.ERASER);
        else if (mosaicMode)
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        else
            doodleView.setMode(DoodleView.Mode.DOODLE);
    }

    /**
     * onClick calls this only while eraserMode is false, so there it always turns the eraser on,
     * which clears mosaic and paint.
     */
    private void toggleEraser() {
        eraserMode = !eraserMode;
        updateEraserMode();

        if (eraserMode) {
            mosaicMode = false;
            applyDoodleMode();
            paintMode = false;
            updatePaintMode();
        }
    }

    private void updateEraserMode() {
        int eraserIconId = eraserMode ? R.drawable.doodle_eraser_selected : R.drawable.doodle_eraser_normal;
        eraserIcon.setImageResource(eraserIconId);

        eraserText.setTextColor(Color.parseColor(eraserMode ? "#f7b935" : "#8affffff"));


        if (eraserMode)
            doodleView.setMode(DoodleView.Mode.ERASER);
        else if (mosaicMode)
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        else
            doodleView.setMode(DoodleView.Mode.DOODLE);
    }

    /**
     * Turning mosaic on makes paint active and eraser inactive. Turning it off only resets the
     * panel mode, and onSpecialItemClick never reaches that path.
     */
    private void toggleMosaic() {
        mosaicMode = !mosaicMode;
        applyDoodleMode();

        if (mosaicMode) {
            eraserMode = false;
            updateEraserMode();
            paintMode = true;
            updatePaintMode();
        }
    }


    /**
     * Unlike the update methods, this gives mosaic priority over eraser; the two orders differ
     * only if both flags are set. The base image is reapplied on every call.
     */
    private void applyDoodleMode() {

        if (mosaicMode)
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        else if (eraserMode)
            doodleView.setMode(DoodleView.Mode.ERASER);
        else
            doodleView.setMode(DoodleView.Mode.DOODLE);

        doodleView.setBaseImage(activity.mainBitmap, activity.mainImage);
    }

    /**
     * Cancelled in onDestroy if it is still running.
     */
    private PaintDrawCallback saveTask;
    /**
     * A non-null merged bitmap replaces the activity's main bitmap. Otherwise the current bitmap
     * is reapplied and a short error toast is shown if the fragment is still attached. Both paths
     * end in resetEditState, and toast errors are swallowed.
     */
    public void save() {

        Bitmap bitmap = doodleView.getSaveBitmap();
        if (bitmap != null) {
            doodleView.clearDoodle();
            activity.changeMainBitmap(bitmap);
            resetEditState();

        } else {
            activity.changeMainBitmap(activity.mainBitmap);
            resetEditState();
            if (getActivity() != null) {
                try {
                    ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the task's worker thread.
        if (saveTask != null && !saveTask.isCancelled())
            saveTask.cancel(true);
    }

    /**
     * Draws the doodle layer through the displayed image's matrix so strokes land where they were
     * drawn on screen. onRendered applies the result like save does; the fragment field gives
     * access to the panel, paint and activity.
     */
    private final class PaintDrawCallback extends com.brinelin.imageeditlibrary.editimage.task.AsyncSaveTask {

        DoodleFragment fragment;

        @Override
        public void drawContent(Canvas canvas, Matrix imageMatrix) {
            // getValues fills the 3x3 matrix row by row. Only translation and scale are used, so
            // any rotation or skew is ignored.
            float[] f = new float[9];

            imageMatrix.getValues(f);

            // Image matrix transform
            int dx = (int) f[Matrix.MTRANS_X];
            // Translation is truncated to int, so 100.7 becomes 100. With scale 0.5 and
            // translation (100, 40), a layer pixel at (200, 200) lands at (200, 140).
            int dy = (int) f[Matrix.MTRANS_Y];

            // Zoomed size / original size scaling factor
            float scale_x = f[Matrix.MSCALE_X];
            float scale_y = f[Matrix.MSCALE_Y];
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale_x, scale_y);

            if (fragment.doodleView.getPaintBit() != null) {

                // Flags 0 to clear and antialias plus bitmap filtering to set, applied to every
                // draw on this canvas.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                RectF rf = fragment.activity.mainImage.getBitmapRect();
                // The layer is placed at the left and top of mainImage's displayed bitmap
                // rectangle, truncated to whole pixels, inside the transformed canvas.
                canvas.drawBitmap(fragment.doodleView.getPaintBit(), (int)rf.left, (int)rf.top, fragment.paint);
            }

            // Matches canvas.save() so the translate and scale do not leak into later drawing on
            // the same canvas.
            canvas.restore();
        }

        @Override
        public void onRendered(Bitmap bitmap) {
            if (bitmap != null) {
                fragment.doodleView.clearDoodle();
                fragment.activity.changeMainBitmap(bitmap);
                fragment.resetEditState();

            } else {

                fragment.activity.changeMainBitmap(fragment.activity.mainBitmap);
                fragment.resetEditState();
                if (fragment.getActivity() != null) {
                    try {
                        ToastUtil.makeText(fragment.getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }

        }

    }
}
