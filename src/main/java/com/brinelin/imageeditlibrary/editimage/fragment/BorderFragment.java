/*
 * Runs the border step of the image editor. enterBorderMode keeps a mutable copy of the activity's
 * main bitmap and wires a horizontal color list. About 80 ms later it hands the bitmap and its
 * on-screen rectangle to the shared border view, with a white fill. Two seek bars drive the border
 * size and the corner radius through onProgressChanged. applyBorder swaps in the border view's
 * compound bitmap and leaves, while exitBorderMode without a prior apply restores the kept copy.
 * setActivity must be called before onActivityCreated, because views and listeners are bound only
 * when the activity is set, and enterBorderMode relies on them.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

public class BorderFragment extends EditBaseFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.f";
    public BorderView borderView;
    public LinearLayout panelLayout;
    public RecyclerView colorRecyclerView;
    public SeekBar borderSeekBar;
    public SeekBar cornerSeekBar;

    private EditImageActivity activity;
    private View rootView;
    private FrameLayout borderTouchLayout;
    private FrameLayout cornerTouchLayout;
    private LinearLayoutManager layoutManager;
    private LinearLayout borderBackground;
    private ColorListAdapter colorAdapter;
    private BitmapFactory.Options decodeOptions;
    /**
     * Mutable copy of the main bitmap taken on entry; exitBorderMode restores it when the edit was
     * not applied, then drops it.
     */
    private Bitmap originalBitmap;
    /**
     * Set only by applyBorder just before it exits, and cleared at the end of every exit, so it
     * tells exitBorderMode whether the main bitmap already holds the result.
     */
    private boolean applied;

    public static BorderFragment newInstance() {
        BorderFragment f = new BorderFragment();
        return f;
    }

    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
    }

    public BorderView getBorderView() {
        return borderView;
    }

    /**
     * Edit mode 13 is set first. If there is no usable main bitmap, the tool shows an error toast
     * (when attached) and exits at once, before any copy is taken.
     */
    public void enterBorderMode() {
        activity.editMode = 13;
        if (activity.mainBitmap == null || activity.mainBitmap.isRecycled()) {
            if (getActivity() != null) {
                try {
                    ToastUtil.makeText(getActivity(), R.string.edit_error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            exitBorderMode();
            return;
        }

        // The copy has the same pixel config and is mutable, so later replacements of the main
        // bitmap leave the backup used for cancelling untouched.
        originalBitmap = activity.mainBitmap.copy(activity.mainBitmap.getConfig(), true);
        activity.mainImage.setImageBitmap(activity.mainBitmap);
        activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setImageBitmap(activity.mainBitmap);
        activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setScaleEnabled(false);
        borderView = activity.borderPanel;
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A new adapter is built on each entry; exitBorderMode resets and drops it.
        colorAdapter = new ColorListAdapter(this);
        colorRecyclerView.setLayoutManager(layoutManager);
        colorRecyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnColorChangeListener(new ColorListAdapter.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                // The listener only scrolls the list through RecyclerScrollHelper; it does not
                // touch the border view.
                RecyclerScrollHelper.scrollToNeighbor(colorRecyclerView, color);
            }
        });

        // Deferred by 80 ms so the bitmap rectangle is read after the bitmap and fit-to-screen
        // display just set on mainImage; hiding both image views and showing the border view
        // happen in the same step.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF bounds = activity.mainImage.getBitmapRect();
                borderView.setBounds(bounds);
                activity.mainImage.setVisibility(View.GONE);
                activity.compareImage.setVisibility(View.GONE);
                borderView.setBitmap(activity.mainBitmap);
                borderView.setVisibility(View.VISIBLE);
                // The border view starts with color fill on and white as the fill color.
                borderView.setIsFillColor(true);
                borderView.setFillColor(Color.WHITE);
            }
        }, 80);
        activity.compareButton.setVisibility(View.VISIBLE);
        activity.applyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Also reached from a failed entry and from applyBorder, so each step must cope with fields
     * that were never set; the null checks on panelLayout, borderView and colorAdapter cover that.
     */
    public void exitBorderMode() {
        activity.editMode = 0;
        activity.viewPager.setCurrentItem(0);
        if (applied) {
            activity.mainImage.setVisibility(View.VISIBLE);
        } else {
            // Not applied: put back the copy taken on entry. If entry failed before the copy,
            // originalBitmap is null and the main bitmap is left as is.
            if (originalBitmap != null) {
                activity.changeMainBitmap(originalBitmap);
            }
            activity.mainImage.setVisibility(View.VISIBLE);
        }

        if (panelLayout != null && panelLayout.getVisibility() == View.VISIBLE) {
            panelLayout.setVisibility(View.GONE);
        }
        if (borderView != null) {
            // Bitmaps held by the border view are released here; the next entry hands it the main
            // bitmap again.
            borderView.recycleBitmaps();
            borderView.setVisibility(View.GONE);
        }
        activity.bottomBtnLayout.setVisibility(View.GONE);
        activity.currentEditName.setText("");
        activity.compareButton.setVisibility(View.GONE);
        if (colorAdapter != null) {
            // Selection returns to the first color and the adapter is dropped, so the next entry
            // starts fresh.
            colorAdapter.selectedPosition = 0;
            colorAdapter.reset();
            colorAdapter = null;
        }
        applied = false;
        originalBitmap = null;
        activity.compareImage.setVisibility(View.GONE);
        activity.applyButton.setVisibility(View.GONE);
    }

    /**
     * applied must be true before exitBorderMode runs, or the exit would put the original copy
     * back over the bordered result.
     */
    public void applyBorder() {
        Bitmap bitmap = borderView.getCompoundBitmap();
        activity.changeMainBitmap(bitmap);
        applied = true;
        exitBorderMode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound only when setActivity was called first; the panel and color list belong
        // to the activity, while the seek bars come from this fragment's own layout.
        if (null != activity) {
            panelLayout = activity.borderBackgroundLayout;
            colorRecyclerView = activity.borderBackgroundList;
            borderTouchLayout = (FrameLayout) rootView.findViewById(R.id.seekbar_border_touch_layout);
            cornerTouchLayout = (FrameLayout) rootView.findViewById(R.id.seekbar_corner_touch_layout);
            borderSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_border);
            borderSeekBar.setProgress(0);
            cornerSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_corner);
            cornerSeekBar.setProgress(0);
            borderBackground = (LinearLayout) rootView.findViewById(R.id.border_background);
            borderBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles only between VISIBLE and GONE; an INVISIBLE panel stays as it is.
                    if (panelLayout != null) {
                        if (panelLayout.getVisibility() == View.VISIBLE) {
                            panelLayout.setVisibility(View.GONE);
                        } else if (panelLayout.getVisibility() == View.GONE) {
                            panelLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Forward touches on the wider layout to the seek bar, clamped to its bounds
            borderTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect rect = new Rect();
                    borderSeekBar.getHitRect(rect);
                    // x is made relative to the seek bar's left edge and clamped to its width. For
                    // example, with a hit rectangle starting at 40 and 600 wide, a touch at 20
                    // becomes 0 and one at 700 becomes 600. y is pinned to the middle of the hit
                    // rectangle, so vertical drift is ignored.
                    float x = event.getX() - rect.left;
                    float y = rect.top + rect.height() / 2;
                    if (x < 0) {
                        x = 0;
                    } else if (x > rect.width()) {
                        x = rect.width();
                    }
                    // A new event with the original timing, action and meta state carries the
                    // adjusted position into the seek bar.
                    MotionEvent e = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    return borderSeekBar.onTouchEvent(e);
                }
            });
            // Same forwarding as above, for the corner seek bar.
            cornerTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect rect = new Rect();
                    cornerSeekBar.getHitRect(rect);
                    float x = event.getX() - rect.left;
                    float y = rect.top + rect.height() / 2;
                    if (x < 0) {
                        x = 0;
                    } else if (x > rect.width()) {
                        x = rect.width();
                    }
                    MotionEvent e = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    return cornerSeekBar.onTouchEvent(e);
                }
            });
            borderSeekBar.setOnSeekBarChangeListener(this);
            cornerSeekBar.setOnSeekBarChangeListener(this);
            // Full-size decode (sample size 1) with 16-bit RGB_565 pixels.
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_border, null);
        }
        return rootView;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == borderSeekBar) {
            if (borderView != null) {
                // Border size takes the progress value unchanged.
                borderView.setSize(progress);
            }
        } else if (seekBar == cornerSeekBar) {
            if (borderView != null) {
                // Corner radius is four times the progress, so progress 10 gives radius 40.
                // Changes made from code are applied too, since fromUser is not checked.
                borderView.setRadius(progress * 4);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
