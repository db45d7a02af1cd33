/*
 * Runs the vignette edit screen inside the edit activity. enterVignetteMode swaps the main image
 * for the activity's vignette panel and fits the panel to the same bitmap rect. After a short
 * delay it selects intensity. The two option buttons point the shared seek bar at intensity or
 * feather, and isIntensityMode decides how onProgressChanged maps progress onto the panel.
 * applyVignette hands the panel's bitmap to the activity, and reset restores the activity's normal
 * controls. setActivity must come before onActivityCreated, because every vignette control is
 * taken from that activity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

/**
 * 功能:晕影功能
 */
public class VignetteFragment extends EditBaseFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.q";

    private EditImageActivity activity;
    private View rootView;
    private LinearLayout intensityLayout;
    private LinearLayout featherLayout;
    private ImageView intensityImage;
    private ImageView featherImage;
    private TextView intensityText;
    private TextView featherText;
    private VignetteImageView vignetteView;
    /**
     * Chooses what the shared seek bar edits: true maps progress to intensity and false to
     * feather. The option buttons set it, and onProgressChanged and reset read it.
     */
    private boolean isIntensityMode;

    private LinearLayout optionsPanel;
    private FrameLayout frameLayout;
    private View closeButton;
    private SeekBar seekBar;

    public static VignetteFragment newInstance() {
        VignetteFragment fragment = new VignetteFragment();
        return fragment;
    }


    /**
     * Must be called before onActivityCreated runs; with no activity set, no views or listeners
     * are bound.
     */
    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Puts both the main and compare views on the current bitmap fitted to the screen, then gives
     * the vignette panel that bitmap and its fitted rect so it draws over the same area.
     */
    public void enterVignetteMode() {
        //显示效果
        activity.editMode = 11;
        activity.mainImage.setImageBitmap(activity.mainBitmap);
        activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setImageBitmap(activity.mainBitmap);
        activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setScaleEnabled(false);//关闭缩放
        activity.compareImage.setVisibility(View.GONE);
        // Read while the main image still has the fit-to-screen layout and before it is hidden;
        // the panel uses this rect as its drawing area.
        RectF rect = activity.mainImage.getBitmapRect();
        activity.mainImage.setVisibility(View.GONE);
        activity.vignettePanel.setBitmapRectF(rect);
        activity.vignettePanel.setBitmap(activity.mainBitmap);
        activity.vignettePanel.setVisibility(View.VISIBLE);
        activity.applyButton.setVisibility(View.VISIBLE);
        // After 80 ms the intensity button is clicked from code, so entering the mode lands on
        // intensity with progress 57 and the options panel open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (intensityLayout != null) {
                    intensityLayout.performClick();
                }
                activity.compareButton.setVisibility(View.VISIBLE);
            }
        }, 80);
    }

    /**
     * Leaves vignette mode: the edit mode goes back to 0, the pager goes to its first page and the
     * main image is shown again. Both option buttons return to their unselected icons and white
     * text.
     */
    public void reset() {
        activity.editMode = 0;
        activity.viewPager.setCurrentItem(0);
        // Show image view
        activity.mainImage.setVisibility(View.VISIBLE);
        // Hide vignette view
        vignetteView.setVisibility(View.GONE);
        activity.bottomBtnLayout.setVisibility(View.GONE);
        activity.currentEditName.setText("");

        optionsPanel.setVisibility(View.GONE);
        intensityImage.setImageResource(R.drawable.vignette_intensity_icon);
        intensityText.setTextColor(0xFFFFFFFF);
        featherImage.setImageResource(R.drawable.vignette_feather_icon);
        featherText.setTextColor(0xFFFFFFFF);
        // Restores the default for the last chosen mode. setProgress calls onProgressChanged when
        // the value changes, so the view gets that default too: 57 gives intensity 14 and 70 gives
        // feather 0.3.
        if (isIntensityMode) {
            seekBar.setProgress(57);
        } else {
            seekBar.setProgress(70);
        }
        activity.applyButton.setVisibility(View.GONE);
        activity.compareImage.setVisibility(View.GONE);
        activity.compareButton.setVisibility(View.GONE);

    }

    /**
     * When the paint alpha is already 0 the bitmap is read at once. Otherwise alpha is set to 0
     * first and the bitmap is read 50 ms later on the main thread.
     */
    public void applyVignette() {
        if (vignetteView.getPaintAlpha() == 0) {
            Bitmap result = vignetteView.getOriginBitmap();
            // With no bitmap the current main bitmap is kept, the mode is still left, and an error
            // toast is shown only while the fragment is attached. Any exception from showing the
            // toast is dropped.
            if (null == result) {
                activity.changeMainBitmap(activity.mainBitmap);
                reset();
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                    } catch (Exception nullEx) {
                    }
                }
                return;
            }
            activity.changeMainBitmap(result);
            reset();
        } else {
            vignetteView.setPaintAlpha(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap result = vignetteView.getOriginBitmap();
                    if (null == result) {
                        activity.changeMainBitmap(activity.mainBitmap);
                        reset();
                        if (getActivity() != null) {
                            try {
                                ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                            } catch (Exception nullEx) {
                            }
                        }
                        return;
                    }
                    activity.changeMainBitmap(result);
                    reset();
                }
            }, 50);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity != null) {
            vignetteView = activity.vignettePanel;
            intensityLayout = (LinearLayout) rootView.findViewById(R.id.vignette_intensity);
            featherLayout = (LinearLayout) rootView.findViewById(R.id.vignette_feather);
            intensityImage = (ImageView) rootView.findViewById(R.id.intensity_image);
            intensityText = (TextView) rootView.findViewById(R.id.intensity_text);
            featherImage = (ImageView) rootView.findViewById(R.id.feather_image);
            featherText = (TextView) rootView.findViewById(R.id.feather_text);
            intensityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The mode is set before setProgress, so the resulting onProgressChanged call
                    // already maps 57 to intensity; the feather button does the same with 70.
                    isIntensityMode = true;
                    optionsPanel.setVisibility(View.VISIBLE);
                    seekBar.setProgress(57);
                    intensityImage.setImageResource(R.drawable.vignette_intensity_select_icon);
                    intensityText.setTextColor(0xFFF7B935);
                    featherImage.setImageResource(R.drawable.vignette_feather_icon);
                    featherText.setTextColor(0xFFFFFFFF);
                    activity.applyButton.setVisibility(View.VISIBLE);
                }
            });
            featherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isIntensityMode = false;
                    optionsPanel.setVisibility(View.VISIBLE);
                    seekBar.setProgress(70);
                    featherImage.setImageResource(R.drawable.vignette_feather_select_icon);
                    featherText.setTextColor(0xFFF7B935);
                    intensityImage.setImageResource(R.drawable.vignette_intensity_icon);
                    intensityText.setTextColor(0xFFFFFFFF);
                    activity.applyButton.setVisibility(View.VISIBLE);
                }
            });

            // Seek bar
            optionsPanel = activity.vignetteSeekBarLayout;
            frameLayout = activity.vignetteSeekBarTouchLayout;
            closeButton = activity.vignetteBackButton;
            seekBar = activity.vignetteSeekBar;

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing only hides the slider panel; the mode and the current vignette
                    // values stay as they are.
                    optionsPanel.setVisibility(View.GONE);
                }
            });

            // Forward touches anywhere on the layout to the seek bar, clamped to its width
            frameLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect thumbRect = new Rect();
                    seekBar.getHitRect(thumbRect);
                    // y is the vertical middle of the seek bar's hit rect, and x is the touch
                    // offset from its left edge clamped to 0..width. For a hit rect from 100 to
                    // 700, a touch at 50 becomes 0 and one at 900 becomes 600.
                    float x = thumbRect.top + thumbRect.height() / 2;
                    float dx = event.getX() - thumbRect.left;
                    if (dx < 0) {
                        dx = 0;
                    } else if (dx > thumbRect.width()) {
                        dx = thumbRect.width();
                    }
                    event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(), dx, x, event.getMetaState());
                    return seekBar.onTouchEvent(event);
                }
            });

            seekBar.setOnSeekBarChangeListener(this);

            // Returning true consumes every touch on the options panel, so none reach the views
            // beneath it.
            optionsPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused if the fragment's view is created again; with no parent given,
        // layout attributes on the root are not applied.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_vignette, null);
        }
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isIntensityMode) {
            vignetteView.setVignetteIntensity(progress * 2 - 100);
        } else {
            vignetteView.setVignetteFeather(1.0f - progress / 100.0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
