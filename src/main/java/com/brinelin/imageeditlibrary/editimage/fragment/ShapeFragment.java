/*
 * Drives the shape editing panel, which overlays a frame or a texture on the main image.
 * enterFrameMode swaps the activity's main image for its frame view and gives that view a scaled
 * copy of the main bitmap. The two buttons then either open a horizontal list or first download
 * and unzip that resource set. Choosing an item scrolls the open list and passes the index to the
 * frame view. applyFrame renders the frame view's bitmap through an ImageEditListener task whose
 * result replaces the main bitmap before exitFrameMode restores the normal editor; setActivity
 * must come first, since most of these read editActivity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtil;
import com.base.common.helper2.DownloadTimeStats;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.shape.FrameListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.shape.TextureListAdapter;
import com.brinelin.imageeditlibrary.editimage.task.ImageEditListener;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.brinelin.imageeditlibrary.editimage.resources.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.resources.ResourceDownloader;
import com.brinelin.imageeditlibrary.editimage.resources.ShapeResources;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

public class ShapeFragment extends EditBaseFragment implements View.OnClickListener {

    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.j";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public static ShapeFragment newInstance() {

        return new ShapeFragment();
    }


    /**
     * Inflated once and reused by onCreateView; cleared in onDestroy so a later view creation
     * inflates a new hierarchy.
     */
    private View rootView;

    private ImageView frameButton;
    private ImageView textureButton;
    private RecyclerView frameList;
    private RecyclerView textureList;
    private LinearLayout buttonLayout;
    private LinearLayout frameLayout;
    private LinearLayout textureLayout;
    private RotateLoading frameLoading;
    private ImageView frameDownloadButton;
    private ImageView textureDownloadButton;
    private RotateLoading textureLoading;

    private View backToMainFrame;
    private View backToMainTexture;

    private FrameListAdapter frameAdapter;
    private TextureListAdapter textureAdapter;

    /**
     * Supplied by setActivity; its main image, bitmap, panels and buttons are read and changed
     * directly, so it must be set before enterFrameMode or before any list is shown.
     */
    private EditImageActivity editActivity;

    /**
     * Taken from the activity's framePanel in enterFrameMode; null before that and after
     * onDestroy, and null-checked only in selectFrame, onResume and onDestroy.
     */
    private FrameView frameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps the first inflated view, so a fragment whose view is created again gets the same
        // hierarchy back rather than a fresh one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_shape, container, false);

        }
        return rootView;
    }

    /**
     * Looks up views and hooks listeners; the RecyclerViews are not set up here but the first time
     * each list is shown. Both back views get a listener that returns to the button row.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        backToMainFrame = rootView.findViewById(R.id.back_to_main_frame);
        backToMainTexture = rootView.findViewById(R.id.back_to_main_texture);

        backToMainFrame.setOnClickListener(new BackClickListener());
        backToMainTexture.setOnClickListener(new BackClickListener());

        frameButton = (ImageView) rootView.findViewById(R.id.frame_btn);
        textureButton = (ImageView) rootView.findViewById(R.id.texture_btn);
        frameButton.setOnClickListener(this);
        textureButton.setOnClickListener(this);
        frameLoading = (RotateLoading) rootView.findViewById(R.id.loading_frame);
        textureLoading = (RotateLoading) rootView.findViewById(R.id.loading_texture);
        frameDownloadButton = (ImageView) rootView.findViewById(R.id.download_frame);
        textureDownloadButton = (ImageView) rootView.findViewById(R.id.download_texture);


        // A download button stays visible only for a resource set that ShapeResources does not yet
        // report as ready.
        boolean frameReady = ShapeResources.isFrameReady(getContext().getApplicationContext());
        boolean textureReady = ShapeResources.isTextureReady(getContext().getApplicationContext());

        if (frameReady) {
            frameDownloadButton.setVisibility(View.GONE);
        }

        if (textureReady) {
            textureDownloadButton.setVisibility(View.GONE);
        }

        buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_btn);
        frameLayout = (LinearLayout) rootView.findViewById(R.id.ll_frame);
        textureLayout = (LinearLayout) rootView.findViewById(R.id.ll_texture);
    }

    /**
     * Called from showFrameList only while frameAdapter is null; the adapter is given this
     * fragment, and an existing adapter would be reused rather than replaced.
     */
    private void initFrameList() {

        frameList = (RecyclerView) rootView.findViewById(R.id.frame_list);

        SpeedLinearLayoutManager mLayoutManager =
                new SpeedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(mLayoutManager);
        if (frameAdapter == null) {
            frameAdapter = new FrameListAdapter(this);
        }


        frameList.setAdapter(frameAdapter);
    }

    /**
     * Same as initFrameList for the texture list, but with a plain LinearLayoutManager instead of
     * SpeedLinearLayoutManager.
     */
    private void initTextureList() {

        textureList = (RecyclerView) rootView.findViewById(R.id.texture_list);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        textureList.setLayoutManager(mLayoutManager);

        if (textureAdapter == null) {
            textureAdapter = new TextureListAdapter(this);

        }
        textureList.setAdapter(textureAdapter);
    }


    /**
     * A tap on either button opens its list when ShapeResources reports the set ready; otherwise
     * it starts the download, whose success callback opens the list.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.frame_btn) {
            Logger.log(TAG, "点击了相框按钮");


            if (ShapeResources.isFrameReady(getContext().getApplicationContext())) {
                showFrameList();
            } else {
                downloadFrames();
            }
        } else if (view.getId() == R.id.texture_btn) {
            Logger.log(TAG, "点击了彩色纹理按钮");

            if (ShapeResources.isTextureReady(getContext().getApplicationContext())) {
                showTextureList();
            } else {
                downloadTextures();
            }

        }
    }


    /**
     * Without a network connection only a toast is shown. Otherwise the frame archive, entry 0 of
     * shapeZipUrls and shapePrefKeys, is handed to ResourceDownloader with the frame path as
     * target, and progress comes back through the callback below.
     */
    private void downloadFrames() {
        if (!InstalledShareApps.isNetworkAvailable(getContext().getApplicationContext())) {

            if (getActivity() != null) {
                try {

                    ToastUtil.makeText(getActivity(), "No network", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

            }

            return;
        }

        // A running spinner means a download is in progress, so a second tap does not start
        // another.
        if (frameLoading.isRunning()) return;

        // A final array lets the anonymous callback store both timestamps; onSuccess logs times[1]
        // - times[0], e.g. a start at 10000 ms and an end at 12500 ms logs 2500.
        final long[] times = new long[2];


        ResourceDownloader.downloadAndUnzip(getContext().getApplicationContext(), ShapeResources.shapeZipUrls[0],
                ShapeResources.getFramePath(getContext().getApplicationContext()),
                "ShapeFrame.zip", ShapeResources.shapePrefKeys[0],
                new DownloadCallback() {
                    @Override
                    public void onStart() {
                        times[0] = System.currentTimeMillis();
                        frameLoading.start();
                        frameDownloadButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        times[1] = System.currentTimeMillis();


                        // The fragment may have been detached during the download, so the context
                        // is checked before logging.
                        if (getContext() != null)
                            DownloadTimeStats.logDownloadTime(getContext(), times[1] - times[0]);

                        frameLoading.stop();

                        // The spinner is stopped in every case, but the list is opened only while
                        // the fragment is still visible.
                        if (!isVisible()) return;
                        showFrameList();

                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() != null) {
                            try {
                                ToastUtil.makeText(getActivity(), "error!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }

                        }

                        frameLoading.stop();
                        // Showing the download button again lets the user retry.
                        frameDownloadButton.setVisibility(View.VISIBLE);
                    }
                });


    }

    /**
     * Mirror of downloadFrames for textures, using entry 1 of shapeZipUrls and shapePrefKeys, the
     * texture path, and the texture spinner and button.
     */
    private void downloadTextures() {
        if (!InstalledShareApps.isNetworkAvailable(getContext().getApplicationContext())) {

            if (getActivity() != null) {
                try {
                    ToastUtil.makeText(getActivity(), "No network", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            return;
        }

        if (textureLoading.isRunning()) return;

        final long[] times = new long[2];


        ResourceDownloader.downloadAndUnzip(getContext().getApplicationContext(), ShapeResources.shapeZipUrls[1],
                ShapeResources.getTexturePath(getContext().getApplicationContext()),
                "ShapeTexture.zip", ShapeResources.shapePrefKeys[1],
                new DownloadCallback() {
                    @Override
                    public void onStart() {
                        times[0] = System.currentTimeMillis();
                        textureLoading.start();
                        textureDownloadButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        times[1] = System.currentTimeMillis();

                        if (getContext() != null)
                            DownloadTimeStats.logDownloadTime(getContext(), times[1] - times[0]);

                        textureLoading.stop();

                        if (!isVisible()) return;
                        showTextureList();
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() != null) {
                            try {
                                ToastUtil.makeText(getActivity(), "error!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }

                        }

                        textureLoading.stop();
                        textureDownloadButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Creates the list on first use, swaps the button row for the frame layout, points frameView
     * at the frame category and replays the adapter's stored selectedIndex, so the list and the
     * view show the last chosen item.
     */
    private void showFrameList() {
        // A throw at any step skips the rest, including showing the apply button, which is the
        // final step.
        try {
            if (frameAdapter == null) {
                initFrameList();

            }

            buttonLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);


            // The category is switched before the selection is replayed, so the index is applied
            // under the frame category.
            frameView.setCategory(FrameHelper.framePath);

            selectFrame(frameAdapter.selectedIndex);

            editActivity.applyButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

    /**
     * Texture counterpart of showFrameList, using the texture layout, texturePath and the texture
     * adapter's selectedIndex.
     */
    private void showTextureList() {
        try {

            if (textureAdapter == null) {
                initTextureList();


            }

            buttonLayout.setVisibility(View.GONE);
            textureLayout.setVisibility(View.VISIBLE);


            frameView.setCategory(FrameHelper.texturePath);

            selectFrame(textureAdapter.selectedIndex);

            editActivity.applyButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

    /**
     * Shared by both back views; either one returns to the button row without leaving frame mode.
     */
    private final class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showMainButtons();
        }
    }

    /**
     * isShown is true only when the layout and all its ancestors are visible; the frame layout is
     * checked first, so at most one list layout is hidden per call.
     */
    private void showMainButtons() {
        if (frameLayout.isShown()) {
            frameLayout.setVisibility(View.GONE);
        } else if (textureLayout.isShown()) {
            textureLayout.setVisibility(View.GONE);
        }
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Scrolls the texture list whenever the frame layout is not shown, including when neither list
     * is open, then passes the position to frameView if it exists.
     */
    public void selectFrame(int position) {
        if (frameLayout.isShown()) {
            com.base.common.helper.RecyclerScrollHelper.scrollToNeighbor(frameList, position);
        } else {
            com.base.common.helper.RecyclerScrollHelper.scrollToNeighbor(textureList, position);
        }

        if (frameView != null) {
            frameView.setOptimizationFrame(position);
        }
    }

    public void setActivity(EditImageActivity activity) {
        editActivity = activity;
    }

    /**
     * Puts the activity in mode 8, resets the main image to the current bitmap at fit-to-screen,
     * hides it behind the now visible frame view and gives frameView a scaled copy. The apply
     * button stays hidden until a list is opened.
     */
    public void enterFrameMode() {
        frameView = editActivity.framePanel;

        editActivity.editMode = 8;

        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);

        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.mainImage.setVisibility(View.GONE);
        frameView.setVisibility(View.VISIBLE);

        // scaleBitmap sizes from mainImage's width and height, which keep their last laid-out
        // values after it is hidden and are 0 before any layout.
        scaleBitmap();


        editActivity.applyButton.setVisibility(View.GONE);
    }

    /**
     * Returns a copy of the main bitmap scaled for the editing area, also handing it to frameView,
     * with the branch chosen by how the bitmap compares with the screen size. When mainBitmap is
     * null, frameView receives null.
     */
    public Bitmap scaleBitmap() {
        Bitmap tiltShiftBitmap = editActivity.mainBitmap;
        if (tiltShiftBitmap != null) {

            int screenWidth = DimenUtil.getScreenWidth(getContext().getApplicationContext());
            int screenHeight = DimenUtil.getScreenHeight(getContext().getApplicationContext());

            int bitmapWidth = tiltShiftBitmap.getWidth();
            int bitmapHeight = tiltShiftBitmap.getHeight();

            int w = editActivity.mainImage.getWidth();
            int h = editActivity.mainImage.getHeight();


            float bitmapRatio = bitmapWidth * 1.0f / bitmapHeight;
            // Wide case: width is screen width minus 32dp of side margin and height follows the
            // ratio, e.g. 1080 - 96 = 984px at 3x density gives 984 / 1.5 = 656.
            // Where that height would not fit the view less 82dp, the width is narrowed to fit it.
            if (bitmapWidth >= screenWidth && bitmapHeight <= screenHeight) {
                Logger.log(TAG, "computeAndGetBitmap()- width > screenWidth && height < screenHeight");

                final int marginHorizontal = Math.round(com.brinelin.imageeditlibrary.editimage.util.DimenUtil.dpToPx(getContext().getApplicationContext(),
                        2 * 16F));

                final int targetW = Math.min(screenWidth - marginHorizontal, Math.round((h - DimenUtil.dpToPx(getContext().getApplicationContext(), 50F + 16F + 16F)) * bitmapRatio));

                final int targetH = Math.round((float) targetW / bitmapRatio);

                tiltShiftBitmap = Bitmap.createScaledBitmap(tiltShiftBitmap, targetW, targetH, true);
            } else if (bitmapWidth < screenWidth && bitmapHeight <= screenHeight || bitmapWidth >= screenWidth && bitmapHeight > screenHeight) {
                // Covers bitmaps narrower and no taller than the screen, or both wider and taller:
                // they fit inside the view less 32dp across and 82dp down at their own ratio,
                // which can also enlarge small bitmaps.
                Logger.log(TAG, "computeAndGetBitmap()- width < screenWidth && height < screenHeight|| width > screenWidth && height > screenHeight");

                final int marginHorizontal = Math.round(com.brinelin.imageeditlibrary.editimage.util.DimenUtil.dpToPx(getContext().getApplicationContext(),
                        2 * 16F));

                final float targetW = w - marginHorizontal;

                final int marignVertical = Math.round(com.brinelin.imageeditlibrary.editimage.util.DimenUtil.dpToPx(getContext().getApplicationContext(),
                        50F + 16F + 16F));

                final float targetH = h - marignVertical;


                // The smaller scale wins so both sides fit. At 3x density a 1080x1500 view gives
                // 984x1254; an 800x600 bitmap has scales 1.23 and 2.09, so the width becomes 984
                // and the height round(984 / 1.333) = 738.
                float scaleHorizontal = (targetW * 1.0f) / bitmapWidth;
                float scaleVertical = (targetH * 1.0f) / bitmapHeight;

                if (scaleHorizontal < scaleVertical) {
                    final int targetHNeeded = Math.round((float) targetW / bitmapRatio);
                    tiltShiftBitmap = Bitmap.createScaledBitmap(tiltShiftBitmap, (int) targetW, targetHNeeded, true);
                } else {
                    final int targetWNeeded = Math.round(targetH * bitmapRatio);
                    tiltShiftBitmap = Bitmap.createScaledBitmap(tiltShiftBitmap, targetWNeeded, (int) targetH, true);
                }

            } else if (bitmapHeight > screenHeight && bitmapWidth < screenWidth) {
                // Tall, narrow bitmaps take the view height less only 32dp, and the width follows
                // the ratio: a 1500px view at 3x gives 1404, and a 0.5 ratio then gives a width of
                // 702.
                Logger.log(TAG, "computeAndGetBitmap()- height > screenHeight && width < screenWidth");

                final int marginVertical = Math.round(com.brinelin.imageeditlibrary.editimage.util.DimenUtil.dpToPx(getContext().getApplicationContext(),
                        2 * 16F));

                final int targetH = h - marginVertical;

                //compute target width

                final int targetW = Math.round(targetH * bitmapRatio);

                tiltShiftBitmap = Bitmap.createScaledBitmap(tiltShiftBitmap, targetW, targetH, true);

            } else {
                Logger.log(TAG, "computeAndGetBitmap()- 另外的情况");
                Logger.log(TAG, "width: - " + bitmapWidth);
                Logger.log(TAG, "height: - " + bitmapHeight);
                Logger.log(TAG, "screenWidth: - " + screenWidth);
                Logger.log(TAG, "screenHeight: - " + screenHeight);
            }
        }
        frameView.setBitmap(tiltShiftBitmap);
        return tiltShiftBitmap;
    }

    public FrameView getFrameView() {
        return frameView;
    }

    /**
     * Undoes enterFrameMode: back to the button row, frameView status 0, editMode 0 and the first
     * pager page, with the frame view and bottom button layout hidden and the edit name emptied.
     */
    public void exitFrameMode() {

        showMainButtons();

        frameView.setCurrentStatus(0);

        editActivity.editMode = 0;

        editActivity.viewPager.setCurrentItem(0);

        frameView.setVisibility(View.GONE);
        editActivity.bottomBtnLayout.setVisibility(View.GONE);

        editActivity.currentEditName.setText("");

        // 显示底层编辑图片
        if (editActivity.mainImage.getVisibility() == View.GONE) {
            // A recycled bitmap cannot be drawn, so in that case the image keeps its current
            // content and is only made visible.
            if (editActivity.mainBitmap != null && !editActivity.mainBitmap.isRecycled()) {
                editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
            }
            editActivity.mainImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders frameView's canvas bitmap with the main image's current matrix, replacing matrixTask
     * so onDestroy only has to cancel the latest render. frameView's status is reset at once,
     * before the result arrives.
     */
    public void applyFrame() {

        if (matrixTask != null) {
            matrixTask.cancel(true);
        }
        matrixTask = new ResultCallback();
        matrixTask.setMatrix(editActivity.mainImage.getImageViewMatrix());
        matrixTask.execute(frameView.getFrameCanvasBitmap());
        frameView.setCurrentStatus(0);
    }


    /**
     * Latest render started by applyFrame; cancelled on the next apply and in onDestroy.
     */
    private ResultCallback matrixTask;

    /**
     * Handles the render result; with or without a result, the fragment leaves frame mode.
     */
    private final class ResultCallback extends ImageEditListener {


        public ResultCallback() {
        }

        @Override
        public void drawContent(Canvas canvas, Matrix matrix) {
        }

        /**
         * A non-null result becomes the new main bitmap. On null the current main bitmap is passed
         * back to changeMainBitmap, frame mode still ends, and an error toast is shown if the
         * fragment is attached.
         */
        @Override
        public void onRendered(Bitmap result) {
            if (result != null) {
                editActivity.changeMainBitmap(result);

                /**
                 * 退出
                 */
                exitFrameMode();
            } else {
                editActivity.changeMainBitmap(editActivity.mainBitmap);
                exitFrameMode();
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        }
    }


    /**
     * Releases the frame panel taken from the activity, detaches the adapters' listeners and
     * cancels any pending render. rootView is cleared so the next onCreateView inflates a new
     * hierarchy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (frameView != null) {
            frameView.release();
            frameView = null;
        }

        if (frameAdapter != null) {
            frameAdapter.clearListener();
            frameAdapter = null;
        }

        if (textureAdapter != null) {
            textureAdapter.clearListener();
            textureAdapter = null;
        }
        if (matrixTask != null) {
            matrixTask.cancel(true);
            matrixTask = null;
        }

        rootView = null;
    }

    /**
     * frameView is null until enterFrameMode, so nothing is redrawn on resume before frame mode
     * has been entered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (frameView != null) {
            frameView.invalidate();
        }
    }


}
