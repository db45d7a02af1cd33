/*
 * Provides the contrast, saturation, brightness and tone adjustment step. Tapping one of four tool
 * rows selects that tool, shows the shared seek bar at the tool's remembered position and previews
 * the result. Slider moves only update stored values; the preview filter is rebuilt when the touch
 * ends, by composing four color matrices and setting the product on the activity's color-matrix
 * view. Each tool's matrix is kept across tool switches, so all four adjustments add up.
 * applyFilterAsync draws the main bitmap through the composed matrix on a background thread, then
 * replaces the main bitmap and exits. setActivity must precede onActivityCreated for any of this
 * to be wired.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

public class ColorMatrixFragment extends EditBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.g";
    private EditImageActivity activity;
    private View rootView;
    private LinearLayout panelLayout;
    private SeekBar adjustSeekBar;
    private FrameLayout touchLayout;
    private View hidePanelButton;
    private ColorMatrixImageView imageView;
    private LinearLayout contrastLayout;
    private LinearLayout saturationLayout;
    private LinearLayout brightnessLayout;
    private LinearLayout toneLayout;
    private ImageView contrastIcon;
    private ImageView saturationIcon;
    private ImageView brightnessIcon;
    private ImageView toneIcon;
    private TextView contrastText;
    private TextView saturationText;
    private TextView brightnessText;
    private TextView toneText;

    /**
     * At most one mode flag is true, set by onClick; while all are false, slider moves change
     * nothing.
     */
    private boolean contrastMode;
    private boolean saturationMode;
    private boolean brightnessMode;
    private boolean toneMode;

    private TextView valueText;
    /**
     * Per-tool 4x5 color matrices, created lazily as identity in applyColorMatrix and set to null
     * by exitColorMode; combinedMatrix holds their product.
     */
    private ColorMatrix brightnessMatrix;
    private ColorMatrix contrastMatrix;
    private ColorMatrix saturationMatrix;
    private ColorMatrix toneMatrix;
    private ColorMatrix combinedMatrix;
    /**
     * Inputs for the matrices, derived from the progress fields by the setX methods.
     */
    private float toneValue = 0;
    private float brightnessValue = 0;
    private float saturationValue = 0;
    private float contrastValue = 0;
    /**
     * Remembered slider state for each tool in its own units: contrast and saturation as percent
     * with 100 neutral, brightness and tone as signed offsets with 0 neutral.
     */
    private float contrastProgress = 100;
    private float saturationProgress = 100;
    private float brightnessProgress = 0;
    private float toneProgress = 0;
    private Paint paint;
    /**
     * Fades the value label out over 500 ms and hides it; posted by onStopTrackingTouch, and
     * removed when a new drag starts or the mode exits.
     */
    private Runnable hideValueRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);
            valueText.startAnimation(animation);
            valueText.setVisibility(View.GONE);
        }
    };

    public static ColorMatrixFragment newInstance() {
        ColorMatrixFragment f = new ColorMatrixFragment();
        return f;
    }

    /**
     * Only the active tool's matrix is rebuilt here; the others keep their last contents before
     * all four are composed. Matrices are 4x5 in row-major order, with the fifth column an offset
     * added to R, G, B or A on the 0–255 scale.
     */
    private void applyColorMatrix() {
        if (combinedMatrix == null) {
            combinedMatrix = new ColorMatrix();
        }
        if (saturationMatrix == null) {
            saturationMatrix = new ColorMatrix();
        }
        if (brightnessMatrix == null) {
            brightnessMatrix = new ColorMatrix();
        }
        if (toneMatrix == null) {
            toneMatrix = new ColorMatrix();
        }
        if (contrastMatrix == null) {
            contrastMatrix = new ColorMatrix();
        }

        if (contrastMode) {
            float scale = contrastValue;
            // Scales each channel around 128 so mid-grey stays put. contrastValue 1.5 gives
            // translate (1 − 1.5) × 128 = −64, so 128 maps to 128 × 1.5 − 64 = 128 while 200 maps
            // to 236. At 1.0 the matrix is the identity.
            float translate = (1.0F - scale) * 128F;
            contrastMatrix.set(new float[]{scale, 0, 0, 0, translate, 0, scale, 0, 0, translate, 0, 0, scale, 0, translate, 0, 0, 0, 1, 0});
        } else if (saturationMode) {
            saturationMatrix.reset();
            // setSaturation with 1.0 leaves colors unchanged and 0 gives grey; values above 1
            // boost saturation.
            saturationMatrix.setSaturation(saturationValue);
        } else if (brightnessMode) {
            brightnessMatrix.reset();
            // Adds brightnessValue to red, green and blue; +30 lifts every channel by 30.
            brightnessMatrix.set(new float[]{1, 0, 0, 0, brightnessValue, 0, 1, 0, 0, brightnessValue, 0, 0, 1, 0, brightnessValue, 0, 0, 0, 1, 0});
        } else if (toneMode) {
            toneMatrix.reset();
            // Tone shifts one channel: a positive value is added to red, and a negative value's
            // magnitude is added to green, so −15 adds 15 to green. Zero takes the else branch and
            // adds nothing.
            if (toneValue > 0) {
                toneMatrix.set(new float[]{1, 0, 0, 0, toneValue, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
            } else {
                toneMatrix.set(new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, -toneValue, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
            }
        }
        // postConcat multiplies each matrix on the left, so colors pass through tone first, then
        // saturation, brightness and finally contrast.
        combinedMatrix.reset();
        combinedMatrix.postConcat(toneMatrix);
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(brightnessMatrix);
        combinedMatrix.postConcat(contrastMatrix);
        imageView.setColorMatrixColorFilter(new ColorMatrixColorFilter(combinedMatrix));
    }

    /**
     * Percent to factor: 100 becomes 1.0 and 50 becomes 0.5.
     */
    public void setSaturation(float saturation) {
        this.saturationValue = saturation * 1.0F / 100;
    }

    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once if setActivity was not called. Edit mode 9 marks the adjustment tool as
     * active.
     */
    public void enterColorMode() {
        if (activity == null) return;
        activity.editMode = 9;
        activity.mainImage.setImageBitmap(activity.mainBitmap);
        activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setImageBitmap(activity.mainBitmap);
        activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setScaleEnabled(false);
        activity.compareImage.setVisibility(View.GONE);
        // Runs 80 ms later, after the bitmap and fit-to-screen display just set on mainImage, and
        // passes the bitmap and its rectangle to the preview view then. If either is null, the
        // main image stays visible and no preview is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.mainBitmap != null && activity.mainImage.getBitmapRect() != null) {
                    activity.mainImage.setVisibility(View.GONE);
                    imageView.setImage(activity.mainBitmap, activity.mainImage.getBitmapRect());
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 80);
        // Compare and apply buttons stay hidden until a tool is picked in onClick.
        activity.compareButton.setVisibility(View.GONE);
        activity.applyButton.setVisibility(View.GONE);
        valueText.setVisibility(View.GONE);
    }

    public void setTone(float tone) {
        this.toneValue = tone;
    }

    /**
     * Clears the preview filter and resets all slider state to neutral. The adjustment matrices
     * are cleared as well.
     */
    public void exitColorMode() {
        // The whole reset sits in one try block whose exceptions are ignored, so a failure
        // part-way leaves the remaining steps undone.
        if (activity != null) {
            try {
                activity.editMode = 0;
                activity.viewPager.setCurrentItem(0);
                activity.mainImage.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                imageView.setColorMatrixColorFilter(null);
                activity.bottomBtnLayout.setVisibility(View.GONE);
                activity.currentEditName.setText("");
                panelLayout.setVisibility(View.GONE);
                contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
                contrastText.setTextColor(0xFFFFFFFF);
                saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
                saturationText.setTextColor(0xFFFFFFFF);
                brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
                brightnessText.setTextColor(0xFFFFFFFF);
                toneIcon.setImageResource(R.drawable.adjust_tone_icon);
                toneText.setTextColor(0xFFFFFFFF);
                activity.compareButton.setVisibility(View.GONE);
                if (valueText != null) {
                    valueText.setVisibility(View.GONE);
                    valueText.removeCallbacks(hideValueRunnable);
                }
                // Neutral slider state, so the next selection of any tool restores the slider to
                // progress 50; the nulled matrices are rebuilt as identity on the next
                // applyColorMatrix.
                contrastProgress = 100;
                saturationProgress = 100;
                brightnessProgress = 0;
                toneProgress = 0;
                contrastMatrix = null;
                saturationMatrix = null;
                brightnessMatrix = null;
                toneMatrix = null;
                activity.compareImage.setVisibility(View.GONE);
                activity.applyButton.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Brightness passes through unchanged as a channel offset.
     */
    public void setBrightness(float brightness) {
        this.brightnessValue = brightness * 1;
    }

    /**
     * The result arrives later on the main thread through ColorMatrixTask, which replaces the main
     * bitmap and exits the mode.
     */
    public void applyFilterAsync() {
        new ColorMatrixTask().execute(activity.mainBitmap);
    }

    /**
     * Percent to factor, as for saturation: 100 gives 1.0 and 200 gives 2.0.
     */
    public void setContrast(float contrast) {
        this.contrastValue = (float) ((contrast * 1.0) / 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound only when setActivity was called first. The seek bar, its panel, touch
        // layout, back button, value label and preview view are owned by the activity, while the
        // four tool rows come from this fragment's layout.
        if (null != activity) {
            imageView = activity.colorMatrixPanel;
            valueText = activity.adjustProgressText;
            contrastLayout = (LinearLayout) rootView.findViewById(R.id.adjust_contrast);
            saturationLayout = (LinearLayout) rootView.findViewById(R.id.adjust_saturation);
            brightnessLayout = (LinearLayout) rootView.findViewById(R.id.adjust_brightness);
            toneLayout = (LinearLayout) rootView.findViewById(R.id.adjust_tone);
            contrastIcon = (ImageView) rootView.findViewById(R.id.contrast_image);
            saturationIcon = (ImageView) rootView.findViewById(R.id.saturation_image);
            brightnessIcon = (ImageView) rootView.findViewById(R.id.brightness_image);
            toneIcon = (ImageView) rootView.findViewById(R.id.tone_image);
            contrastText = (TextView) rootView.findViewById(R.id.contrast_text);
            saturationText = (TextView) rootView.findViewById(R.id.saturation_text);
            brightnessText = (TextView) rootView.findViewById(R.id.brightness_text);
            toneText = (TextView) rootView.findViewById(R.id.tone_text);
            contrastLayout.setOnClickListener(this);
            saturationLayout.setOnClickListener(this);
            brightnessLayout.setOnClickListener(this);
            toneLayout.setOnClickListener(this);
            panelLayout = activity.adjustSeekBarLayout;
            touchLayout = activity.adjustSeekBarTouchLayout;
            hidePanelButton = activity.adjustBackButton;
            adjustSeekBar = activity.adjustSeekBar;
            // The back button only hides the slider panel; the tool stays selected and the preview
            // is kept.
            hidePanelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelLayout.setVisibility(View.GONE);
                }
            });
            // Forward touches on the wider layout to the seek bar, clamped to its bounds
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect rect = new Rect();
                    adjustSeekBar.getHitRect(rect);
                    // Same clamping as in the border tool: x is made relative to the seek bar's
                    // left edge and limited to its width, and y is fixed to the middle of its hit
                    // rectangle. The result is then replayed as a new event with the original
                    // timing and action.
                    float x = event.getX() - rect.left;
                    float y = rect.top + rect.height() / 2;
                    if (x < 0) {
                        x = 0;
                    } else if (x > rect.width()) {
                        x = rect.width();
                    }
                    MotionEvent e = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    return adjustSeekBar.onTouchEvent(e);
                }
            });
            adjustSeekBar.setOnSeekBarChangeListener(this);
            // Dithered paint used by ColorMatrixTask to draw the bitmap through the composed
            // filter.
            paint = new Paint();
            paint.setDither(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch selects one tool, clears the others, highlights its icon and label, and
        // restores the slider from the tool's progress. That setProgress comes from code, so
        // onProgressChanged ignores it; the branch therefore recomputes the tool's value itself
        // and refreshes the preview.
        if (view == contrastLayout) {
            contrastMode = true;
            saturationMode = false;
            brightnessMode = false;
            toneMode = false;
            panelLayout.setVisibility(View.VISIBLE);
            // contrastProgress 0–200 maps back to slider 0–100, so the neutral 100 gives 50.
            adjustSeekBar.setProgress(Math.round((contrastProgress * 1.0F / (200)) * 100));
            contrastIcon.setImageResource(R.drawable.adjust_contrast_select_icon);
            contrastText.setTextColor(0xFFF7B935);
            saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xFFFFFFFF);
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xFFFFFFFF);
            toneIcon.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xFFFFFFFF);
            activity.compareButton.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);
            setContrast(contrastProgress);
            applyColorMatrix();
        } else if (view == saturationLayout) {
            contrastMode = false;
            saturationMode = true;
            brightnessMode = false;
            toneMode = false;
            panelLayout.setVisibility(View.VISIBLE);
            adjustSeekBar.setProgress(Math.round((saturationProgress * 1.0F / (200)) * 100));
            contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xFFFFFFFF);
            saturationIcon.setImageResource(R.drawable.adjust_saturation_select_icon);
            saturationText.setTextColor(0xFFF7B935);
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xFFFFFFFF);
            toneIcon.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xFFFFFFFF);
            activity.compareButton.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);
            setSaturation(saturationProgress);
            applyColorMatrix();
        } else if (view == brightnessLayout) {
            contrastMode = false;
            saturationMode = false;
            brightnessMode = true;
            toneMode = false;
            panelLayout.setVisibility(View.VISIBLE);
            // brightnessProgress is stored as progress − 50, so adding 50 restores the slider;
            // neutral 0 gives 50.
            adjustSeekBar.setProgress(Math.round(((brightnessProgress + 50) * 1.0F / (100)) * 100));
            contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xFFFFFFFF);
            saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xFFFFFFFF);
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_select_icon);
            brightnessText.setTextColor(0xFFF7B935);
            toneIcon.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xFFFFFFFF);
            activity.compareButton.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);
            setBrightness(brightnessProgress);
            applyColorMatrix();
        } else if (view == toneLayout) {
            contrastMode = false;
            saturationMode = false;
            brightnessMode = false;
            toneMode = true;
            panelLayout.setVisibility(View.VISIBLE);
            // Neutral tone 0 gives round(90 / 180 × 100) = 50.
            adjustSeekBar.setProgress(Math.round(((toneProgress + 90) * 1.0F / (180)) * 100));
            contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xFFFFFFFF);
            saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xFFFFFFFF);
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xFFFFFFFF);
            toneIcon.setImageResource(R.drawable.adjust_tone_select_icon);
            toneText.setTextColor(0xFFF7B935);
            activity.compareButton.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);
            setTone(toneProgress);
            applyColorMatrix();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_colormatrix, null);
        }
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled here; the preview itself is refreshed in
        // onStopTrackingTouch.
        if (fromUser) {
            // A pending fade is cancelled before the label is shown again.
            if (valueText != null && valueText.getVisibility() == View.GONE) {
                valueText.removeCallbacks(hideValueRunnable);
                valueText.setVisibility(View.VISIBLE);
            }
            valueText.setText(String.valueOf(progress));
            if (contrastMode) {
                // Slider to percent: progress 75 gives 150, which setContrast turns into factor
                // 1.5.
                contrastProgress = (float) (progress * 2);
                setContrast(contrastProgress);
            } else if (saturationMode) {
                saturationProgress = (float) (progress * 2);
                setSaturation(saturationProgress);
            } else if (brightnessMode) {
                // Progress 80 gives brightness +30; progress 50 is neutral.
                brightnessProgress = progress - 50;
                setBrightness(brightnessProgress);
            } else if (toneMode) {
                // Progress 50 gives 50 × 0.4 − 20 = 0; progress 100 gives +20 on red and progress
                // 0 gives −20, which lands on green.
                toneProgress = progress * 0.4F - 20;
                setTone(toneProgress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (valueText != null) {
            // The label fades 500 ms after release, and the preview is rebuilt with the new value;
            // both are skipped when the label view is absent.
            valueText.postDelayed(hideValueRunnable, 500);
            applyColorMatrix();
        }
    }

    /**
     * Draws the main bitmap through the composed matrix off the main thread and hands the result
     * back on the main thread.
     */
    private final class ColorMatrixTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return filterBitmap(bitmaps);
        }

        protected Bitmap filterBitmap(Bitmap... bitmaps) {
            try {
                final Bitmap original = bitmaps[0];
                if (original != null && !original.isRecycled()) {
                    // Output is a new ARGB_4444 bitmap of the same size. A null or recycled
                    // source, or any exception, yields null and the error path in handleResult.
                    final Bitmap filtered = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(filtered);
                    // paint is reused between runs, so when combinedMatrix is null any filter set
                    // by an earlier run stays on it.
                    if (combinedMatrix != null) {
                        paint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
                    }
                    // Source and destination rectangles both span the full bitmap, so the drawing
                    // is one-to-one.
                    canvas.drawBitmap(original, new Rect(0, 0, original.getWidth(), original.getHeight()), new Rect(0, 0, original.getWidth(), original.getHeight()), paint);
                    return filtered;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Bitmap result) {
            handleCancelled(result);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            handleResult(result);
        }

        /**
         * Cancellation does nothing beyond the default handling.
         */
        protected void handleCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        protected void handleResult(Bitmap result) {
            super.onPostExecute(result);
            // On failure, the current main bitmap is set again, the mode is exited, and an error
            // toast is shown if the fragment is still attached.
            if (result == null) {
                activity.changeMainBitmap(activity.mainBitmap);
                exitColorMode();
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            // On success, the filtered bitmap becomes the main bitmap before the mode exits.
            activity.changeMainBitmap(result);
            exitColorMode();
        }
    }
}
