/*
 * Runs the crop step of the image editor: it offers eleven crop options, fits the shared crop
 * panel's frame to the chosen width-to-height ratio, and cuts the main bitmap in a background
 * task. Calls must come in order: setActivity first, then the view lifecycle (onCreateView
 * inflates the layout, onActivityCreated binds the option views), then enterCropMode, which also
 * stores the activity's crop panel in cropView for onClick and the task. applyCropImage starts
 * CropTask, which maps the on-screen frame into bitmap pixels, cuts the bitmap while keeping the
 * cut inside its bounds, and rescales the output size held in EditSizeState. Back on the UI thread
 * the result replaces the activity's main bitmap, and animateCropHide restores the editor and
 * recycles the fragment's cropped bitmaps.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.Logger;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.utils.CropRotateState;
import com.brinelin.imageeditlibrary.editimage.utils.EditSizeState;
import com.brinelin.imageeditlibrary.editimage.utils.ImageMatrixValues;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

/**
 * CropFragment <br>
 * 1.剪裁主界面
 * <p/>
 */
public class CropFragment extends EditBaseFragment implements View.OnClickListener {
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.h";

    /**
     * Host activity whose image view, crop panel, buttons and bitmaps this fragment drives.
     * onClick checks it for null, but the other methods use it directly, so setActivity must run
     * before enterCropMode, applyCropImage or animateCropHide.
     */
    private EditImageActivity editActivity;

    private View rootView;
    /**
     * Clickable rows for the eleven crop options. onActivityCreated looks them up and registers
     * this fragment as their click listener, and onClick identifies the tapped option by comparing
     * the clicked view with these references.
     */
    private LinearLayout cropCustomLayout;
    private LinearLayout cropRatio1x1Layout;
    private LinearLayout cropRatio4x5Layout;
    private LinearLayout cropRatio4x3Layout;
    private LinearLayout cropRatio2x1Layout;
    private LinearLayout cropRatio2x3Layout;
    private LinearLayout cropCoverLayout;
    private LinearLayout cropRatio16x9Layout;
    private LinearLayout cropRatio9x16Layout;
    private LinearLayout cropRatio3x4Layout;
    private LinearLayout cropRatio3x2Layout;
    /**
     * 剪裁View
     */
    public CropImageView cropView;

    /**
     * Icon and label pairs for the options. The chosen option gets its _select drawable and text
     * colour -542411; every other option gets its plain drawable and -1, which is opaque white as
     * an ARGB int.
     */
    private ImageView cropCustomImage;
    private TextView cropCustomText;
    private ImageView cropRatio1x1Image;
    private TextView cropRatio1x1Text;
    private ImageView cropRatio4x5Image;
    private TextView cropRatio4x5Text;
    private ImageView cropRatio4x3Image;
    private TextView cropRatio4x3Text;
    private ImageView cropRatio2x1Image;
    private TextView cropRatio2x1Text;
    private ImageView cropRatio2x3Image;
    private TextView cropRatio2x3Text;
    private ImageView cropCoverImage;
    private TextView cropCoverText;
    private ImageView cropRatio16x9Image;
    private TextView cropRatio16x9Text;
    private ImageView cropRatio9x16Image;
    private TextView cropRatio9x16Text;
    private ImageView cropRatio3x4Image;
    private TextView cropRatio3x4Text;
    private ImageView cropRatio3x2Image;
    private TextView cropRatio3x2Text;


    /**
     * Screen-space bounds of the displayed bitmap, captured in enterCropMode after the image is
     * fitted to the screen.
     */
    private RectF bitmapRect;

    /**
     * 图片宽高比
     */
    private float aspectRatio;

    /**
     * 剪裁任务
     */
    private CropTask cropTask;
    /**
     * 剪裁结果的副本
     */
    private Bitmap croppedBitmapCopy;
    /**
     * Bitmap cut from the main bitmap by CropTask; it and croppedBitmapCopy are recycled and
     * nulled in animateCropHide.
     */
    private Bitmap croppedBitmap;

    public float cropRatioX = 1.0f;
    public float cropRatioY = 1.0f;

    /**
     * Creates the fragment with no arguments; setActivity must be called on the result before crop
     * mode is used.
     */
    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        return fragment;
    }

    public void setActivity(EditImageActivity activity) {
        editActivity = activity;
    }

    /**
     * 进入剪裁模式
     */
    public void enterCropMode() {
        // Sets the activity's edit mode to 3 for the duration of cropping; animateCropHide sets it
        // back to 0.
        editActivity.editMode = 3;
        // Shows the current main bitmap fitted to the screen, so the bitmap rect read next covers
        // the whole image as displayed.
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // The crop panel is initialised only when the image view reports bounds; without them the
        // panel keeps its previous frame and aspectRatio keeps its previous value.
        bitmapRect = editActivity.mainImage.getBitmapRect();
        if (bitmapRect != null) {
            editActivity.cropPanel.setCropRect(bitmapRect);

            // Width over height of the displayed image; for example, bounds 1080 by 810 give
            // 1.3333.
            aspectRatio = bitmapRect.width() / bitmapRect.height();

        }

        editActivity.applyButton.setVisibility(View.VISIBLE);

        // The crop panel is captured here rather than at creation, so onClick, animateCropHide and
        // CropTask depend on enterCropMode having run at least once.
        cropView = editActivity.cropPanel;

        // Marks the free option as the current choice when crop mode opens.
        cropCustomImage.setImageResource(R.drawable.ic_crop_free_select);
        cropCustomText.setTextColor(-542411);
    }

    /**
     * 退出剪裁模式，还原界面
     */
    public void animateCropHide() {
        // Resets the edit mode and hides the crop panel so the image view is used as a normal
        // zoomable view again.
        editActivity.editMode = 0;
        cropView.setVisibility(View.GONE);
        editActivity.mainImage.setScaleEnabled(true);
        editActivity.viewPager.setCurrentItem(0);
        // Resets the frame to the full displayed bitmap with ratio -1, the value the free option
        // uses, so the next crop session does not start from an old ratio.
        cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), -1.0F);
        editActivity.bottomBtnLayout.setVisibility(View.GONE);
        editActivity.currentEditName.setText("");
        // Recycles the cropped bitmaps after onPostExecute has already handed the result to the
        // activity; the recycled check stops a second recycle if this method runs twice.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        if (croppedBitmapCopy != null && !croppedBitmapCopy.isRecycled()) {
            croppedBitmapCopy.recycle();
            croppedBitmapCopy = null;
        }
        // Returns every option icon to its plain drawable and every label to white, so no option
        // appears selected.
        cropCustomImage.setImageResource(R.drawable.ic_crop_free);
        cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
        cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
        cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
        cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
        cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
        cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
        cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
        cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
        cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
        cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
        cropCustomText.setTextColor(-1);
        cropRatio1x1Text.setTextColor(-1);
        cropRatio4x5Text.setTextColor(-1);
        cropRatio4x3Text.setTextColor(-1);
        cropRatio2x1Text.setTextColor(-1);
        cropRatio2x3Text.setTextColor(-1);
        cropCoverText.setTextColor(-1);
        cropRatio16x9Text.setTextColor(-1);
        cropRatio9x16Text.setTextColor(-1);
        cropRatio3x4Text.setTextColor(-1);
        cropRatio3x2Text.setTextColor(-1);
    }

    /**
     * 执行剪裁
     */
    public void applyCropImage() {
        int taskFlag = 1 << 0;
        // An AsyncTask instance can run only once, so each apply creates a new task; the main
        // bitmap is passed in as the source for the cut.
        cropTask = new CropTask();
        cropTask.execute(editActivity.mainBitmap);
    }

    /**
     * Binds the option rows, icons and labels from rootView, which onCreateView has already
     * inflated; enterCropMode and onClick fail with a null reference if they run before this.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        cropCustomLayout = (LinearLayout) rootView.findViewById(R.id.crop_custom);
        cropRatio1x1Layout = (LinearLayout) rootView.findViewById(R.id.crop_1_1);
        cropRatio4x5Layout = (LinearLayout) rootView.findViewById(R.id.crop_4_5);
        cropRatio4x3Layout = (LinearLayout) rootView.findViewById(R.id.crop_4_3);
        cropRatio2x1Layout = (LinearLayout) rootView.findViewById(R.id.crop_2_1);
        cropRatio2x3Layout = (LinearLayout) rootView.findViewById(R.id.crop_2_3);
        cropCoverLayout = (LinearLayout) rootView.findViewById(R.id.crop_cover);
        cropRatio16x9Layout = (LinearLayout) rootView.findViewById(R.id.crop_16_9);
        cropRatio9x16Layout = (LinearLayout) rootView.findViewById(R.id.crop_9_16);
        cropRatio3x4Layout = (LinearLayout) rootView.findViewById(R.id.crop_3_4);
        cropRatio3x2Layout = (LinearLayout) rootView.findViewById(R.id.crop_3_2);
        // The fragment handles every option tap in onClick.
        cropCustomLayout.setOnClickListener(this);
        cropRatio1x1Layout.setOnClickListener(this);
        cropRatio4x5Layout.setOnClickListener(this);
        cropRatio4x3Layout.setOnClickListener(this);
        cropRatio2x1Layout.setOnClickListener(this);
        cropRatio2x3Layout.setOnClickListener(this);
        cropCoverLayout.setOnClickListener(this);
        cropRatio16x9Layout.setOnClickListener(this);
        cropRatio9x16Layout.setOnClickListener(this);
        cropRatio3x4Layout.setOnClickListener(this);
        cropRatio3x2Layout.setOnClickListener(this);
        cropCustomImage = (ImageView) rootView.findViewById(R.id.crop_custom_image);
        cropRatio1x1Image = (ImageView) rootView.findViewById(R.id.crop_1_1_image);
        cropRatio4x5Image = (ImageView) rootView.findViewById(R.id.crop_4_5_image);
        cropRatio4x3Image = (ImageView) rootView.findViewById(R.id.crop_4_3_image);
        cropRatio2x1Image = (ImageView) rootView.findViewById(R.id.crop_2_1_image);
        cropRatio2x3Image = (ImageView) rootView.findViewById(R.id.crop_2_3_image);
        cropCoverImage = (ImageView) rootView.findViewById(R.id.crop_cover_image);
        cropRatio16x9Image = (ImageView) rootView.findViewById(R.id.crop_16_9_image);
        cropRatio9x16Image = (ImageView) rootView.findViewById(R.id.crop_9_16_image);
        cropRatio3x4Image = (ImageView) rootView.findViewById(R.id.crop_3_4_image);
        cropRatio3x2Image = (ImageView) rootView.findViewById(R.id.crop_3_2_image);
        cropCustomText = (TextView) rootView.findViewById(R.id.crop_custom_text);
        cropRatio1x1Text = (TextView) rootView.findViewById(R.id.crop_1_1_text);
        cropRatio4x5Text = (TextView) rootView.findViewById(R.id.crop_4_5_text);
        cropRatio4x3Text = (TextView) rootView.findViewById(R.id.crop_4_3_text);
        cropRatio2x1Text = (TextView) rootView.findViewById(R.id.crop_2_1_text);
        cropRatio2x3Text = (TextView) rootView.findViewById(R.id.crop_2_3_text);
        cropCoverText = (TextView) rootView.findViewById(R.id.crop_cover_text);
        cropRatio16x9Text = (TextView) rootView.findViewById(R.id.crop_16_9_text);
        cropRatio9x16Text = (TextView) rootView.findViewById(R.id.crop_9_16_text);
        cropRatio3x4Text = (TextView) rootView.findViewById(R.id.crop_3_4_text);
        cropRatio3x2Text = (TextView) rootView.findViewById(R.id.crop_3_2_text);
    }

    /**
     * Applies the tapped option: it sets the crop panel's ratio over the current displayed bitmap
     * bounds and updates the highlight. Each branch acts only when the activity is set and the
     * image view reports bounds, otherwise the tap is ignored and the highlight stays as it was.
     */
    @Override
    public void onClick(View view) {
        if (view == cropCustomLayout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // A ratio of -1 puts the frame into free mode; CropTask then scales the output
                // width and height independently.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), -1.0F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free_select);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                // Only the tapped option gets the selection colour; all ten others are set to
                // white.
                cropCustomText.setTextColor(-542411);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio1x1Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // Ratios are width over height: 1:1 gives 1.0.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 1.0F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1_select);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-542411);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio4x5Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // 4:5 gives 4 / 5 = 0.8, a frame taller than it is wide.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 0.8F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5_select);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-542411);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio4x3Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // 4:3 gives 4 / 3, rounded to the float 1.3333334.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 1.3333334F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3_select);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-542411);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio2x1Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // 2:1 gives a frame twice as wide as it is tall.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 2.0F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1_select);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-542411);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio2x3Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // 2:3 gives 2 / 3, rounded to the float 0.6666667.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 0.6666667F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3_select);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-542411);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropCoverLayout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // The cover option uses a fixed ratio of 2.66, the widest frame on offer.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 2.66F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover_select);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-542411);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio16x9Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // 16:9 gives 16 / 9, rounded to the float 1.7777778.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 1.7777778F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9_select);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-542411);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio9x16Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // 9:16 gives 9 / 16 = 0.5625.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 0.5625F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16_select);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-542411);
                cropRatio3x4Text.setTextColor(-1);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio3x4Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                // 3:4 gives 3 / 4 = 0.75.
                cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 0.75F);
                cropCustomImage.setImageResource(R.drawable.ic_crop_free);
                cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
                cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
                cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
                cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
                cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
                cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
                cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
                cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4_select);
                cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
                cropCustomText.setTextColor(-1);
                cropRatio1x1Text.setTextColor(-1);
                cropRatio4x5Text.setTextColor(-1);
                cropRatio4x3Text.setTextColor(-1);
                cropRatio2x1Text.setTextColor(-1);
                cropRatio2x3Text.setTextColor(-1);
                cropCoverText.setTextColor(-1);
                cropRatio16x9Text.setTextColor(-1);
                cropRatio9x16Text.setTextColor(-1);
                cropRatio3x4Text.setTextColor(-542411);
                cropRatio3x2Text.setTextColor(-1);
            }
        } else if (view == cropRatio3x2Layout && editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
            // 3:2 gives 3 / 2 = 1.5.
            cropView.setRatioCropRect(editActivity.mainImage.getBitmapRect(), 1.5F);
            cropCustomImage.setImageResource(R.drawable.ic_crop_free);
            cropRatio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
            cropRatio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
            cropRatio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
            cropRatio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
            cropRatio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
            cropCoverImage.setImageResource(R.drawable.ic_crop_cover);
            cropRatio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
            cropRatio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
            cropRatio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
            cropRatio3x2Image.setImageResource(R.drawable.ic_crop_3_2_select);
            cropCustomText.setTextColor(-1);
            cropRatio1x1Text.setTextColor(-1);
            cropRatio4x5Text.setTextColor(-1);
            cropRatio4x3Text.setTextColor(-1);
            cropRatio2x1Text.setTextColor(-1);
            cropRatio2x3Text.setTextColor(-1);
            cropCoverText.setTextColor(-1);
            cropRatio16x9Text.setTextColor(-1);
            cropRatio9x16Text.setTextColor(-1);
            cropRatio3x4Text.setTextColor(-1);
            cropRatio3x2Text.setTextColor(-542411);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Inflates the layout only once and returns the same view on later calls, so the views bound
     * in onActivityCreated stay valid. The layout is inflated with a null parent, so it is not
     * attached here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_crop, null);
        }
        return rootView;
    }

    /**
     * 后台剪裁图片并更新输出尺寸
     */
    private final class CropTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            try {
                // The frame is read in screen coordinates of the image view and converted to
                // bitmap pixel coordinates below.
                RectF cropRect = cropView.getCropRect();
                Matrix imageViewMatrix = editActivity.mainImage.getImageViewMatrix();
                // Matrix.getValues fills the nine entries of the 3x3 image matrix in row-major
                // order.
                float[] values = new float[9];
                imageViewMatrix.getValues(values);
                // 将剪裁框从屏幕坐标映射回图片坐标
                ImageMatrixValues inverseMatrix = new ImageMatrixValues(values).invert();
                Matrix matrix = new Matrix();
                matrix.setValues(inverseMatrix.getValues());
                // Matrix.mapRect rewrites cropRect in place, so from here on cropRect holds bitmap
                // pixel coordinates.
                matrix.mapRect(cropRect);
                // Uses the mapped rectangle as is only when its left and top are above zero and
                // its right and bottom edges fall strictly inside the bitmap. For example, left
                // 10.7 and width 500.4 on a 1000-wide bitmap gives 10 + 500 = 510 < 1000, so the
                // cut starts at x 10 with width 500.
                if (bitmaps[0].getWidth() > (int) cropRect.left + Math.round(cropRect.width())
                        && bitmaps[0].getHeight() > (int) cropRect.top + Math.round(cropRect.height())
                        && cropRect.left > 0.0F && cropRect.top > 0.0F) {
                    // The cut is the same for both branches: a sub-bitmap of the source at the
                    // truncated left and top with the rounded width and height, followed by a
                    // second bitmap built from that cut.
                    if (cropView.getRatio() == 1.0F) {
                        croppedBitmap = Bitmap.createBitmap(bitmaps[0], (int) cropRect.left, (int) cropRect.top,
                                Math.round(cropRect.width()), Math.round(cropRect.height()));
                        croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
                    } else {
                        croppedBitmap = Bitmap.createBitmap(bitmaps[0], (int) cropRect.left, (int) cropRect.top,
                                Math.round(cropRect.width()), Math.round(cropRect.height()));
                        croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
                    }
                } else {
                    // 剪裁框超出图片时收回到图片范围内
                    int left;
                    // Any edge outside the bitmap moves inside: a negative left or top becomes 0,
                    // and a width or height that would reach or pass the far edge shrinks to end
                    // exactly at it.
                    if (cropRect.left < 0.0F) {
                        left = 0;
                    } else {
                        left = (int) cropRect.left;
                    }
                    int top;
                    if (cropRect.top < 0.0F) {
                        top = 0;
                    } else {
                        top = (int) cropRect.top;
                    }
                    int cropWidth;
                    // For example, left -3.2 and width 1003.7 on a 1000-wide bitmap: left becomes
                    // 0, the rounded width 1004 reaches the edge, so cropWidth = 1000 - 0 = 1000.
                    if (Math.round(cropRect.width()) + left < bitmaps[0].getWidth()) {
                        cropWidth = Math.round(cropRect.width());
                    } else {
                        cropWidth = bitmaps[0].getWidth() - left;
                    }
                    int cropHeight;
                    if (Math.round(cropRect.height()) + top < bitmaps[0].getHeight()) {
                        cropHeight = Math.round(cropRect.height());
                    } else {
                        cropHeight = bitmaps[0].getHeight() - top;
                    }
                    // As in the in-bounds path, both branches make the same cut from the clamped
                    // values.
                    if (cropView.getRatio() == 1.0F) {
                        croppedBitmap = Bitmap.createBitmap(bitmaps[0], left, top, cropWidth, cropHeight);
                        croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
                    } else {
                        croppedBitmap = Bitmap.createBitmap(bitmaps[0], left, top, cropWidth, cropHeight);
                        croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
                    }
                }
                // 尚未记录原图尺寸时，从文件读取（考虑旋转角度）
                if (!EditSizeState.hasSize()) {
                    // inJustDecodeBounds makes decodeFile read only the image header, filling
                    // outWidth and outHeight without allocating pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(editActivity.imagePath, options);
                    // The file's rotation decides the orientation: at 90 or 270 degrees the stored
                    // width and height are swapped. For example, a 3000 by 4000 file rotated 90 is
                    // recorded as width 4000 and height 3000.
                    int degree = InstalledShareApps.getRotation(editActivity.imagePath);
                    if (degree != 90 && degree != 270) {
                        EditSizeState.width = options.outWidth;
                        EditSizeState.height = options.outHeight;
                    } else {
                        EditSizeState.width = options.outHeight;
                        EditSizeState.height = options.outWidth;
                    }
                    // When CropRotateState reports it is enabled, EditSizeState.adjustSize runs on
                    // the size just read from the file.
                    if (CropRotateState.isEnabled()) {
                        EditSizeState.adjustSize();
                    }
                }
                // 按剪裁比例换算输出尺寸
                float ratio = cropView.getRatio();
                // The crop size is compared with the main bitmap, which is also the source passed
                // to the task, so the crop's share of that bitmap scales the recorded output size.
                int width = editActivity.mainBitmap.getWidth();
                int height = editActivity.mainBitmap.getHeight();
                // These are the rounded sizes of the mapped rectangle, not the clamped sizes used
                // for the cut in the out-of-bounds branch.
                int cropWidth = Math.round(cropRect.width());
                int cropHeight = Math.round(cropRect.height());
                // Free ratio scales each side on its own. For example, a 4000 by 3000 output size,
                // a 1000 by 750 main bitmap and a 500 by 375 crop give 4000 * 500 / 1000 = 2000 by
                // 3000 * 375 / 750 = 1500. This check must come before the final else, because -1
                // is also less than 1.
                if (ratio == -1.0F) {
                    EditSizeState.width = (int) (EditSizeState.width * cropWidth
                            * 1.0F / width);
                    EditSizeState.height = (int) (EditSizeState.height
                            * cropHeight * 1.0F / height);
                } else if (ratio == 1.0F) {
                    // A square crop gets one side length for both sides, scaled along the shorter
                    // bitmap side. For example, with a 1000 by 750 bitmap, a 600-high crop and a
                    // recorded height of 3000, both sides become 3000 * 600 / 750 = 2400.
                    if (width > height) {
                        EditSizeState.width = EditSizeState.height = (int) (EditSizeState.height
                                * cropHeight * 1.0F / height);
                    } else {
                        EditSizeState.width = EditSizeState.height = (int) (EditSizeState.width
                                * cropWidth * 1.0F / width);
                    }
                } else if (ratio > 1.0F) {
                    // For wide ratios the width comes from the crop's share of the bitmap and the
                    // height follows from the ratio. For example, 4000 * 800 / 1000 = 3200 wide at
                    // ratio 2.0 gives 1600 high.
                    EditSizeState.width = (int) (EditSizeState.width * cropWidth
                            * 1.0F / width);
                    EditSizeState.height = (int) (EditSizeState.width / ratio);
                } else {
                    // For tall ratios the height comes from the crop's share and the width follows
                    // from the ratio. For example, 3000 * 600 / 750 = 2400 high at ratio 0.75
                    // gives 1800 wide.
                    EditSizeState.height = (int) (EditSizeState.height
                            * cropHeight * 1.0F / height);
                    EditSizeState.width = (int) (EditSizeState.height * ratio);
                }
                // Logs the resulting output size under the tag "test".
                Logger.log("test", "sWidth: " + EditSizeState.width);
                Logger.log("test", "sHeight: " + EditSizeState.height);
                return croppedBitmapCopy;
            } catch (Exception e) {
                // Any exception during mapping, cutting or sizing returns the unchanged main
                // bitmap, so onPostExecute still installs a bitmap and leaves crop mode.
                return editActivity.mainBitmap;
            }
        }

        /**
         * Cancellation with a result only defers to AsyncTask; this overload exists from API 11
         * onward.
         */
        @Override
        @TargetApi(11)
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        /**
         * Runs on the UI thread with the background result. The activity gets its new main bitmap
         * before animateCropHide recycles the fragment's cropped bitmaps.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // A null result keeps the current main bitmap, leaves crop mode and shows "Edit
                // error", but only while the fragment is still attached to an activity.
                if (bitmap == null) {
                    editActivity.changeMainBitmap(editActivity.mainBitmap);
                    animateCropHide();
                    if (getActivity() != null) {
                        ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The bitmap handed to the activity is built from the task's result, and the
                    // activity receives it before animateCropHide recycles croppedBitmap and
                    // croppedBitmapCopy.
                    Bitmap result = Bitmap.createBitmap(bitmap);
                    editActivity.changeMainBitmap(result);
                    animateCropHide();
                }
            } catch (Exception e) {}
        }

        /**
         * Plain cancellation also only defers to AsyncTask; no crop state is touched.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Nothing is prepared before the background work starts; doInBackground reads the crop
         * frame and image matrix itself.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
