/*
 * Drives the image editor's filter screen, from choosing a category tab to committing the filtered
 * result. Category tabs each build an adapter of previews from a small thumbnail of the source
 * image. The adapter reports a pick through a FilterCallback method, which renders that filter at
 * full size in one of three ways: an AsyncTask, a LUT, or by rasterising a LayerDrawable. The seek
 * bar then blends that result over the source through a reusable buffer. The bitmaps, currentMode
 * and selectedIndex are shared by all these paths. loadFilterList must run before any tab is
 * opened, and the pick ends with applyCurrentFilter or resetFilters.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.easylut.LutFilter;
import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtil;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.Logger;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.adapter2.ArtFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter2.FruitFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter2.MaskFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter2.Releasable;
import com.brinelin.imageeditlibrary.editimage.adapter2.VintageFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.ArchitectureFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.BlackWhiteFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.FoodieFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.LifeFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.OutsideRFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.OutsideVFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.PortraitBFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.PortraitMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.SeasideFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.SeasonFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.StillLifeFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.brinelin.imageeditlibrary.editimage.resources.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.resources.FilterResources;
import com.brinelin.imageeditlibrary.editimage.resources.ResourceDownloader;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;
import com.filter.photofilters.imageprocessors.Filter;
import com.filter.photofilters.imageprocessors.NativeImageProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片滤镜Fragment
 */
public class FilterListFragment extends EditBaseFragment implements View.OnClickListener ,FilterCallback {

    public static final String TAG = FilterListFragment.class.getName();
    /**
     * Name of a category to open as soon as loadFilterList runs. It is matched against preference
     * keys such as "portrait_b" in scrollToFilterTab, and the default empty string matches none,
     * so no tab is clicked.
     */
    public static String pendingFilterTab = "";
    private LinearLayout filtersLayout;
    private ImageView backToTypeButton, filterShopButton;
    /**
     * The first four layouts are looked up in initViews. The other eleven are assigned only inside
     * their bind methods, so each stays null until its category's download flag is 1.
     */
    private FrameLayout vintageLayout, artLayout, fruitLayout, haloLayout,
    outsideRLayout, blackWhiteLayout, lifeLayout, portraitBLayout, portraitMLayout,
    foodieLayout, seasideLayout, stillLifeLayout, architectureLayout,
    outsideVLayout, seasonLayout;
    /**
     * Spinners and download badges for the two packs fetched on demand. The download callbacks
     * toggle them, and initViews hides a badge when its pack is already on disk.
     */
    private RotateLoading artLoading, haloLoading;
    private ImageView artDownload, haloDownload;
    private VintageFilterAdapter vintageAdapter;
    private FruitFilterAdapter fruitAdapter;
    private ArtFilterAdapter artAdapter;
    private MaskFilterAdapter haloAdapter;
    private OutsideRFilterAdapter outsideRAdapter;
    private BlackWhiteFilterAdapter blackWhiteAdapter;
    private LifeFilterAdapter lifeAdapter;
    private PortraitBFilterAdapter portraitBAdapter;
    private PortraitMFilterAdapter portraitMAdapter;
    private FoodieFilterAdapter foodieAdapter;
    private SeasideFilterAdapter seasideAdapter;
    private StillLifeFilterAdapter stillLifeAdapter;
    private ArchitectureFilterAdapter architectureAdapter;
    private OutsideVFilterAdapter outsideVAdapter;
    private SeasonFilterAdapter seasonAdapter;
    /**
     * Maps each opened category to its adapter. It is recreated by loadFilterList and set to null
     * by releaseAdapterInstances, and while null the show methods skip caching.
     */
    private ArrayMap<FilterMode, Releasable> adapterCache;

    private RecyclerView filtersList;
    private Dialog loadingDialog;
    /**
     * Refers to the activity's mainBitmap itself and is not a copy. It is assigned in
     * loadFilterList and read by every render task, by the blend and by the thumbnail builder.
     */
    private Bitmap sourceBitmap;
    /**
     * Small preview image handed to every adapter. Its scale is set in prepareScaledBitmap, and it
     * is recycled on back-to-type, on reset and on destroy.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Full-size output of the most recently rendered filter. The tasks recycle the previous one
     * before replacing it, and the blend draws it over the source.
     */
    private Bitmap filteredBitmap;
    /**
     * The bitmap on screen now, which applyCurrentFilter commits. It is the activity's mainBitmap
     * when nothing is applied, filteredBitmap after a render, or alphaBitmap after a blend.
     */
    private Bitmap currentBitmap;
    /**
     * Blend buffer, created lazily in applyAlpha at the source's size and reused for every later
     * seek change. resetFilters drops it so the next session allocates a fresh one.
     */
    private Bitmap alphaBitmap;
    private Canvas alphaCanvas;
    private Paint alphaPaint;

    public TextView alphaValueText;
    public SeekBar alphaSeekBar;
    public FrameLayout seekBarTouchArea;
    public LinearLayout adjustPanel;

    /**
     * Position of the last picked item, with -1 meaning none. Each callback compares it with the
     * incoming position, so a repeated tap on the same item only toggles the panel.
     */
    private int selectedIndex = -1;
    private View rootView;

    /**
     * Kept in fields so resetFilters can cancel a render still in flight. saveTask is stored but
     * never cancelled.
     */
    private SaveImageTask saveTask;
    private PhotoFilterTask photoTask;
    private ProcessorFilterTask processorTask;
    private LutFilterTask filterTask;

    /**
     * Category of the last picked filter. Each callback sets it before calling
     * reportFilterStatistics, which throws for None.
     */
    private FilterMode currentMode = FilterMode.None;

    /**
     * Each constant except None matches one category adapter, one callback method and one
     * analytics key in reportFilterStatistics.
     */
    private enum FilterMode {
        None,
        Vintage,
        Fruit,
        Art,
        Halo,
        Outside_r,
        BlackWhite,
        Life,
        Portrait_b,
        Portrait_m,
        Foodie_a,
        Seaside_a,
        Stilllife_c,
        Architecture_m,
        Outside_v,
        Season
    }

    /**
     * Handles two local broadcasts registered in onCreate. Successful downloads reveal the new
     * tab. Every "edit error" sent by notifyEditError ends here: it shows a toast and then tears
     * the session down one second later.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // urlGroupName is only logged. flag is the preference key of the downloaded pack, and
            // showDownloadedFilter uses it to decide which tab to show.
            if ("all_download_successful".equals(action)) {
                String urlGroupName = intent.getStringExtra("urlGroupName");
                String flag = intent.getStringExtra("flag");
                Logger.log(TAG, "urlGroupName： " + urlGroupName);
                Logger.log(TAG, "flag： " + flag);
                showDownloadedFilter(flag);
            } else if("edit error".equals(action)){

                // The toast is skipped when the fragment is detached, and any failure while
                // showing it is ignored so the reset below still gets scheduled.
                if(getActivity()!=null){
                    try{
                        ToastUtil.makeText(getActivity(), R.string.edit_error, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
                // The Handler binds to the looper of the receiving thread, which for
                // LocalBroadcastManager is the main looper. The one-second delay lets the toast
                // appear before the loading dialog closes and all state is reset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();//隐藏loading动画
                        resetFilters();
                    }
                }, 1000);
            }

        }
    };

    // 初始化View
    private void initViews() {
        // The adjust panel, touch area, label and seek bar belong to the activity. With no
        // activity they stay null, and every later use of them checks for null first.
        if (editActivity != null) {
            adjustPanel = editActivity.filterSeekBarLayout;
            seekBarTouchArea = editActivity.filterAlphaTouchLayout;
            alphaValueText = editActivity.filterAlphaText;
            alphaSeekBar = editActivity.filterAlphaSeekBar;
        }
        filtersLayout = (LinearLayout) rootView.findViewById(R.id.filters_layout);
        backToTypeButton = (ImageView) rootView.findViewById(R.id.filters_back_to_type);
        filterShopButton = (ImageView) rootView.findViewById(R.id.filter_shop);

        vintageLayout = (FrameLayout) rootView.findViewById(R.id.filters_vintage);
        fruitLayout = (FrameLayout) rootView.findViewById(R.id.filters_fruit);
        artLayout = (FrameLayout) rootView.findViewById(R.id.filters_art);
        haloLayout = (FrameLayout) rootView.findViewById(R.id.filters_halo);

        artLoading = (RotateLoading) rootView.findViewById(R.id.loading_art);
        haloLoading = (RotateLoading) rootView.findViewById(R.id.loading_halo);

        artDownload = (ImageView) rootView.findViewById(R.id.download_art);
        haloDownload = (ImageView) rootView.findViewById(R.id.download_halo);

        // A pack already on disk needs no download badge. Otherwise the badge stays visible until
        // a download starts.
        boolean artReady = FilterResources.isArtReady(getContext().getApplicationContext());
        boolean haloReady = FilterResources.isHaloReady(getContext().getApplicationContext());
        if(artReady){
            artDownload.setVisibility(View.GONE);
        }
        if(haloReady){
            haloDownload.setVisibility(View.GONE);
        }

        // This must come after the activity views are assigned above, because it installs the
        // touch forwarder only when seekBarTouchArea is non-null.
        bindClickListeners();

        filtersList = (RecyclerView) rootView.findViewById(R.id.filters_list);
        // The list's size does not depend on the adapter's contents, so adapter swaps skip a full
        // relayout.
        filtersList.setHasFixedSize(true);
        SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext(),
                SpeedLinearLayoutManager.HORIZONTAL, false);
        filtersList.setLayoutManager(layoutManager);

        //初始化已下载状态
        restoreFilterVisibility();

        // The label is seeded with defaultAlpha, and the change listener is attached only if the
        // activity supplied a seek bar.
        initAlphaSeekBar();
    }

    /**
     * Reads one int flag per downloadable category from the default SharedPreferences. Only a
     * stored value of 1 makes a tab bound and visible. A missing key reads as 0, which leaves the
     * tab's field null, so applyFilterFromIntent and scrollToFilterTab cannot target it.
     */
    private void restoreFilterVisibility() {
        int i;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                getContext().getApplicationContext());

        i = 0;
        i = preferences.getInt("outside_r", i);
        int blackwhiteInt = 0;
        blackwhiteInt = preferences.getInt("blackwhite", blackwhiteInt);
        int lifeInt = 0;
        lifeInt = preferences.getInt("life", lifeInt);
        int portraitBInt = 0;
        portraitBInt = preferences.getInt("portrait_b", portraitBInt);
        int portraitMInt = 0;
        portraitMInt = preferences.getInt("portrait_m", portraitMInt);
        int seasideAInt = 0;
        seasideAInt = preferences.getInt("seaside_a", seasideAInt);
        int foodieAInt = 0;
        foodieAInt = preferences.getInt("foodie_a", foodieAInt);
        int stilllifeCInt = 0;
        stilllifeCInt = preferences.getInt("stilllife_c", stilllifeCInt);
        int architectureInt = 0;
        architectureInt = preferences.getInt("architecture_m", architectureInt);
        int outsideVInt = 0;
        outsideVInt = preferences.getInt("outside_v", outsideVInt);
        int seasonInt = 0;
        seasonInt = preferences.getInt("season", seasonInt);

        Logger.log(TAG,"是否下载了： portrait_b - "+ portraitBInt );
        Logger.log(TAG,"是否下载了： portrait_m - "+ portraitMInt );
        Logger.log(TAG,"是否下载了： foodie_a - "+ foodieAInt );
        Logger.log(TAG,"是否下载了： seaside_a - "+ seasideAInt );
        Logger.log(TAG,"是否下载了： stilllife_c - "+ stilllifeCInt );
        Logger.log(TAG,"是否下载了： architecture_m - "+ architectureInt );
        Logger.log(TAG,"是否下载了： outside_v - "+ outsideVInt );
        Logger.log(TAG,"是否下载了： outside_season - "+ seasonInt );

        // The flag for "outside_r" is held in the generic local i. Each bind call must come before
        // setVisibility, because the layout field is only assigned inside the bind method.
        if (i == 1) {
            bindOutsideRLayout();
            outsideRLayout.setVisibility(View.VISIBLE);
        }
        if (blackwhiteInt == 1) {
            bindBlackWhiteLayout();
            blackWhiteLayout.setVisibility(View.VISIBLE);
        }
        if (lifeInt == 1) {
            bindLifeLayout();
            lifeLayout.setVisibility(View.VISIBLE);
        }
        if (portraitBInt == 1) {
            bindPortraitBLayout();
            portraitBLayout.setVisibility(View.VISIBLE);
        }
        if (portraitMInt == 1) {
            bindPortraitMLayout();
            portraitMLayout.setVisibility(View.VISIBLE);
        }
        if (seasideAInt == 1) {
            bindSeasideLayout();
            seasideLayout.setVisibility(View.VISIBLE);
        }
        if (foodieAInt == 1) {
            bindFoodieLayout();
            foodieLayout.setVisibility(View.VISIBLE);
        }
        if (stilllifeCInt == 1) {
            bindStillLifeLayout();
            stillLifeLayout.setVisibility(View.VISIBLE);
        }
        if (architectureInt == 1) {
            bindArchitectureLayout();
            architectureLayout.setVisibility(View.VISIBLE);
        }
        if (outsideVInt == 1) {
            bindOutsideVLayout();
            outsideVLayout.setVisibility(View.VISIBLE);
        }
        if (seasonInt == 1) {
            bindSeasonLayout();
            seasonLayout.setVisibility(View.VISIBLE);
        }
    }

    // 下载完成后显示对应的滤镜入口
    private void showDownloadedFilter(String flag) {
        // Reads the flag again, so a broadcast for a pack whose flag is still 0 does nothing. Only
        // eight flags are matched here, so the outside_r, blackwhite and life tabs appear only
        // through restoreFilterVisibility.
        if (PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext())
                .getInt(flag, 0) == 0) {
            return;
        }
        if (flag.equals("foodie_a")) {
            bindFoodieLayout();
            foodieLayout.setVisibility(View.VISIBLE);
        } else if (flag.equals("portrait_b")) {
            bindPortraitBLayout();
            portraitBLayout.setVisibility(View.VISIBLE);
        } else if (flag.equals("portrait_m")) {
            bindPortraitMLayout();
            portraitMLayout.setVisibility(View.VISIBLE);
        } else if (flag.equals("seaside_a")) {
            bindSeasideLayout();
            seasideLayout.setVisibility(View.VISIBLE);
        } else if (flag.equals("stilllife_c")) {
            bindStillLifeLayout();
            stillLifeLayout.setVisibility(View.VISIBLE);
        } else if (flag.equals("architecture_m")) {
            bindArchitectureLayout();
            architectureLayout.setVisibility(View.VISIBLE);
        } else if (flag.equals("outside_v")) {
            bindOutsideVLayout();
            outsideVLayout.setVisibility(View.VISIBLE);
        } else if (flag.equals("season")) {
            bindSeasonLayout();
            seasonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the fixed tabs and buttons to onClick. The downloadable tabs get their own listeners
     * in their bind methods.
     */
    private void bindClickListeners() {
        fruitLayout.setOnClickListener(this);
        artLayout.setOnClickListener(this);
        vintageLayout.setOnClickListener(this);
        haloLayout.setOnClickListener(this);
        filterShopButton.setOnClickListener(this);
        backToTypeButton.setOnClickListener(this);

        if (seekBarTouchArea != null) {
            // Widens the seek bar's touch target. Each touch in the larger area is turned into a
            // synthetic event aimed at the bar's track and passed straight to the bar.
            seekBarTouchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 将触摸事件分发给SeekBar
                    Rect seekBarRect = new Rect();
                    alphaSeekBar.getHitRect(seekBarRect);

                    // 修改触摸事件的y坐标为SeekBar的中心Y坐标
                    float y = seekBarRect.top + seekBarRect.height() / 2;
                    // x is clamped to the bar's width. For a hit rect with left 40 and width 600,
                    // a touch at 20 becomes 0 (the start) and a touch at 700 becomes 600 (the
                    // end).
                    float x = event.getX() - seekBarRect.left;

                    // 确保x坐标在SeekBar范围内
                    if (x < 0) {
                        x = 0;
                    } else if (x > seekBarRect.width()) {
                        x = seekBarRect.width();
                    }

                    MotionEvent newEvent = MotionEvent.obtain(
                            event.getDownTime(),
                            event.getEventTime(),
                            event.getAction(),
                            x,
                            y,
                            event.getMetaState()
                    );

                    // The seek bar's return value is passed on, so the touch area consumes the
                    // gesture exactly when the bar does.
                    return alphaSeekBar.onTouchEvent(newEvent);
                }
            });
        }
    }

    // 初始化滤镜列表
    public void loadFilterList() {
        // Entry point for each filter session. It shows the untouched main image and then points
        // sourceBitmap at it. A missing or recycled main bitmap is reported through the error
        // broadcast, which resets the session a second later.
        resetPreview();

        if (editActivity != null) {
            FrameLayout anchorLayout = editActivity.workSpace;
            // The cast works because onCreateView always creates a LoadingDialog, so onCreateView
            // must run before this method.
            LoadingDialog loadingDialog = (LoadingDialog) this.loadingDialog;
            loadingDialog.alignToView(anchorLayout);
        }
        boolean sourceIsInvalid = true;
        if (editActivity.mainBitmap != null && !editActivity.mainBitmap.isRecycled()) {
            try {

                this.sourceBitmap = editActivity.mainBitmap;
                sourceIsInvalid = false;
            } catch (OutOfMemoryError | Exception oom) {

            }
        }

        if (sourceIsInvalid) {
            notifyEditError();
        }

        // Adapters from an earlier session are not carried over, since each session starts with an
        // empty cache.
        adapterCache = new ArrayMap<>();
        // Runs the pending category's tab click. For downloaded categories this opens the list
        // right away.
        scrollToFilterTab(pendingFilterTab);
    }

    // 预览图
    protected void resetPreview() {
        // Puts the activity into editMode 2 with zooming on. The compare view is loaded with the
        // same image but hidden, and the compare and apply buttons stay hidden until an adapter
        // shows them.
        currentBitmap = editActivity.mainBitmap;
        editActivity.editMode = 2;
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.mainImage.setScaleEnabled(true);
        editActivity.compareImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.compareImage.setScaleEnabled(false);
        editActivity.compareImage.setVisibility(View.GONE);
        editActivity.compareButton.setVisibility(View.GONE);
        editActivity.applyButton.setVisibility(View.GONE);
        if (alphaValueText != null) {
            alphaValueText.setVisibility(View.GONE);
        }
    }

    /**
     * Calls release on each listed adapter and drops it, then drops the cache. adapterCache is
     * null afterwards, so the show methods skip caching until loadFilterList creates a new one.
     */
    public void releaseAdapterInstances() {
        if (vintageAdapter != null) {
            vintageAdapter.release();
            vintageAdapter = null;
        }

        if (fruitAdapter != null) {
            fruitAdapter.release();
            fruitAdapter = null;
        }

        if (artAdapter != null) {
            artAdapter.release();
            artAdapter = null;
        }

        if (haloAdapter != null) {
            haloAdapter.release();
            haloAdapter = null;
        }

        if (portraitBAdapter != null) {
            portraitBAdapter.release();
            portraitBAdapter = null;
        }

        if (portraitMAdapter != null) {
            portraitMAdapter.release();
            portraitMAdapter = null;
        }

        if (seasideAdapter != null) {
            seasideAdapter.release();
            seasideAdapter = null;
        }

        if (foodieAdapter != null) {
            foodieAdapter.release();
            foodieAdapter = null;
        }

        if (stillLifeAdapter != null) {
            stillLifeAdapter.release();
            stillLifeAdapter = null;
        }

        if (architectureAdapter != null) {
            architectureAdapter.release();
            architectureAdapter = null;
        }

        if (outsideVAdapter != null) {
            outsideVAdapter.release();
            outsideVAdapter = null;
        }

        if (seasonAdapter != null) {
            seasonAdapter.release();
            seasonAdapter = null;
        }

        if (adapterCache != null) {
            adapterCache.clear();
            adapterCache = null;
        }


    }

    // 初始化透明度调节条
    private void initAlphaSeekBar() {
        // Works with the seek bar that initViews borrowed from the activity, and does nothing if
        // there is none.
        if (alphaValueText != null) {
            alphaValueText.setText(String.valueOf(defaultAlpha));
        }
        if (alphaSeekBar != null) {
            alphaSeekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
        }
    }

    /**
     * The starting seek progress and label value. resetAlphaSeekBar restores it, and the label
     * shows it whenever progress is changed from code.
     */
    private int defaultAlpha = 100;

    /**
     * Turns user seek progress into a 0 to 255 paint alpha for applyAlpha, and shows and later
     * fades the progress label.
     */
    private class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

        private float scale;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set from code, as resetAlphaSeekBar does, only resets the label and never
            // redraws. A new filter result is therefore shown at full strength.
            if (!fromUser) {
                if (alphaValueText != null) {
                    alphaValueText.setText(String.valueOf(defaultAlpha));
                }
                return;
            }

            // The factor is computed on the first user change and then cached, so it assumes the
            // bar's max does not change. With max 100 the factor is 2.55, and progress 40 gives
            // (int) 102.0, which is 102.
            if (scale == 0) {
                scale = 255.0f / seekBar.getMax();
            }
            int value = (int) (scale * progress);
            Logger.log(TAG, "onProgressChanged() alpha: " + value);
            applyAlpha(value);

            if (alphaValueText != null) {
                // A pending hide is cancelled and any running fade cleared, so the label stays
                // visible while the user drags.
                alphaValueText.removeCallbacks(hideAlphaRunnable);
                alphaValueText.clearAnimation();
                if (alphaValueText.getVisibility() == View.GONE) {
                    alphaValueText.setVisibility(View.VISIBLE);
                }
                // The label shows raw progress, not the 0 to 255 alpha that was computed.
                alphaValueText.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (alphaValueText != null) {
                // After the finger lifts, the label fades out after 500 ms unless another drag
                // cancels the hide first.
                alphaValueText.postDelayed(hideAlphaRunnable, 500);
            }
        }
    }

    /**
     * Blends filteredBitmap over the source at the given alpha and shows the result. Alpha 0 skips
     * all drawing and shows the main bitmap. Any other value draws the source fully opaque and
     * then the filter with the paint's alpha, so 255 shows only the filter.
     */
    private void applyAlpha(int alpha) {
        if (alpha == 0) {
            Logger.log(TAG, "setFilterAlpha() 透明度为0");
            currentBitmap = editActivity.mainBitmap;
            editActivity.mainImage.setImageBitmap(currentBitmap);
        } else {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                if (alphaCanvas == null) {
                    try {
                        // The buffer is allocated only once per session. If allocation fails, the
                        // error broadcast is sent and nothing is drawn.
                        alphaBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        alphaPaint = new Paint();
                        alphaCanvas = new Canvas(alphaBitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        notifyEditError();
                        return;
                    }
                }
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                Rect rect = new Rect(0, 0, width, height);
                alphaPaint.setAlpha(alpha);
                // The destination rectangle is the source's own size. Art and halo results, which
                // are sized to the on-screen image, are therefore stretched up to the source size.
                alphaCanvas.drawBitmap(sourceBitmap, null, rect, null);
                if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                    alphaCanvas.drawBitmap(filteredBitmap, null, rect, alphaPaint);
                }
                editActivity.mainImage.setImageBitmap(alphaBitmap);
                currentBitmap = alphaBitmap;
            }else{
                notifyEditError();
            }

        }
    }

    /**
     * Fades the label over 500 ms and sets it to GONE. The seek listener cancels this runnable and
     * clears the animation when a new drag begins.
     */
    private Runnable hideAlphaRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            if (alphaValueText != null) {
                alphaValueText.startAnimation(alphaAnimation);
                alphaValueText.setVisibility(View.GONE);
            }
        }
    };

    // 展示弹出框
    private void showLoading() {
        // Exceptions from show() are swallowed, so a dialog that can no longer attach to its
        // window does not stop a render task from starting.
        try{
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }catch (Exception e){

        }
    }

    // 隐藏弹出框
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // 展示
    private void showAdjustPanel() {
        if (adjustPanel != null) {
            adjustPanel.setVisibility(View.VISIBLE);
        }
    }

    // 隐藏
    private void hideAdjustPanel() {
        if (adjustPanel != null) {
            adjustPanel.setVisibility(View.GONE);
        }
    }

    // 切换调节栏显示或隐藏
    private void toggleAdjustPanel() {
        // Used when the already selected item is tapped again. It shows or hides the strength
        // panel without rendering anything.
        if (adjustPanel != null) {
            if (adjustPanel.getVisibility() == View.VISIBLE) {
                hideAdjustPanel();
            } else {
                showAdjustPanel();
            }
        }
    }

    // 重置透明度调节栏
    private void resetAlphaSeekBar() {
        // This progress change comes from code, so the listener only resets the label and leaves
        // the current image as it is.
        if (alphaSeekBar != null) {
            alphaSeekBar.setProgress(defaultAlpha);
        }
    }

    // 滚动滤镜列表到指定位置
    private void scrollToPosition(int position) {
        RecyclerScrollHelper.scrollToNeighbor(filtersList, position);
    }

    // 检查滤镜是否支持当前设备
    private boolean isFilterSupported(View view) {
        // Fruit needs NativeImageProcessor's library and vintage needs PhotoProcessing's library.
        // Any other view is reported as supported.
        if (fruitLayout == view) {
            return NativeImageProcessor.isLibraryLoaded();
        } else if (vintageLayout == view) {
            //复古滤镜
            return PhotoProcessing.isLibraryLoaded();
        }
        return true;
    }

    // 清除各滤镜适配器的选中状态
    private void releaseAdapters() {
        // Removes only the highlight in each adapter and keeps the adapter objects alive. The
        // first four adapters use clearSelection and the rest use resetSelection.
        if (fruitAdapter != null) {
            fruitAdapter.clearSelection();
        }
        if (artAdapter != null) {
            artAdapter.clearSelection();
        }
        if (haloAdapter != null) {
            haloAdapter.clearSelection();
        }
        if (vintageAdapter != null) {
            vintageAdapter.clearSelection();
        }

        if (portraitBAdapter != null) {
            portraitBAdapter.resetSelection();
        }

        if (portraitMAdapter != null) {
            portraitMAdapter.resetSelection();
        }

        if (seasideAdapter != null) {
            seasideAdapter.resetSelection();
        }

        if (stillLifeAdapter != null) {
            stillLifeAdapter.resetSelection();
        }

        if (foodieAdapter != null) {
            foodieAdapter.resetSelection();
        }
        if (architectureAdapter != null) {
            architectureAdapter.resetSelection();
        }

        if (outsideVAdapter != null) {
            outsideVAdapter.resetSelection();
        }

        if (seasonAdapter != null) {
            seasonAdapter.resetSelection();
        }
    }

    // 创建FilterListFragment实例
    public static FilterListFragment newInstance() {
        // Creates a fragment with no arguments. All setup happens in the lifecycle methods and in
        // loadFilterList.
        FilterListFragment fragment = new FilterListFragment();
        return fragment;
    }

    // 保存当前图片的异步任务
    private final class SaveImageTask extends AsyncTask<Bitmap, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    // The activity takes currentBitmap before resetFilters runs. resetFilters only
                    // drops its references to it and does not recycle it.
                    editActivity.changeMainBitmap(currentBitmap);
                    resetFilters();
                }
            } catch (Exception e) {

            }
        }
    }

    // 使用照片处理器应用滤镜的异步任务
    private final class PhotoFilterTask extends AsyncTask<Integer, Integer, Bitmap> {
        private Bitmap copy;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int position = params[0].intValue();
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try {
                    // If the copy runs out of memory the task returns null, and onPostExecute
                    // turns that into the error broadcast.
                    copy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                } catch (Exception | OutOfMemoryError e) {
                    return null;
                }
            }
            return PhotoProcessing.applyFilter(copy, position);
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoading();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            hideLoading();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                hideLoading();
                if (bitmap == null) {
                    editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
                    notifyEditError();
                    return;
                }
                recycleBitmap(filteredBitmap);
                filteredBitmap = bitmap;
                editActivity.mainImage.setImageBitmap(filteredBitmap);
                currentBitmap = filteredBitmap;
                showAdjustPanel();
            } catch (Exception e) {

            }
        }
    }

    // 片段销毁时，回收滤镜相关的位图
    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered, then frees the bitmaps this fragment
        // owns.
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        recycleBitmaps();
        Logger.log(TAG, "onDestroy()");
    }

    /**
     * 释放bitmap
     */
    public void recycleBitmaps() {
        // currentBitmap is skipped because it may be the activity's main bitmap. sourceBitmap is
        // skipped because it always refers to that main bitmap.
        recycleBitmap(filteredBitmap);
        recycleBitmap(thumbnailBitmap);
        recycleBitmap(alphaBitmap);
    }

    @Override
    public void onLayerApplied(LayerDrawable layerDrawable, int position, String name) {
        if (currentMode == FilterMode.Art && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Art) {
            currentMode = FilterMode.Art;
        }

        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        // Position 0 still resets the seek bar and logs the statistic, but renders nothing.
        if (position == 0) {
            showOriginalImage();
            return;
        }
        boolean conversionFailed = true;
        RectF bitmapRect = editActivity.mainImage.getBitmapRect();
        if (bitmapRect != null) {
            Bitmap bitmap = drawableToBitmap(layerDrawable,
                    (int) bitmapRect.width(), (int) bitmapRect.height());
            if (bitmap != null) {
                filteredBitmap = bitmap;
                editActivity.mainImage.setImageBitmap(bitmap);
                currentBitmap = filteredBitmap;
                showAdjustPanel();
                scrollToPosition(position);
                conversionFailed = false;
            }
        }
        // A null bitmap rect or a failed allocation both lead to the delayed error reset.
        if (conversionFailed) {
            notifyEditError();
        }
    }

    @Override
    public void onLayerPreview(LayerDrawable layerDrawable, int position, String name) {
        if (currentMode == FilterMode.Halo && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Halo) {
            currentMode = FilterMode.Halo;
        }

        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        boolean conversionFailed = true;
        RectF bitmapRect = editActivity.mainImage.getBitmapRect();
        if (bitmapRect != null) {
            Bitmap bitmap = drawableToBitmap(layerDrawable,
                    (int) bitmapRect.width(), (int) bitmapRect.height());
            if (bitmap != null) {
                filteredBitmap = bitmap;
                editActivity.mainImage.setImageBitmap(bitmap);
                currentBitmap = filteredBitmap;
                showAdjustPanel();
                scrollToPosition(position);
                conversionFailed = false;
            }
        }
        if (conversionFailed) {
            notifyEditError();
        }
    }

    /**
     * Errors are not handled here. They go out as a local broadcast that this fragment's own
     * receiver picks up, so the toast and reset arrive asynchronously.
     */
    public void notifyEditError() {
        Intent intent = new Intent("edit error");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onFilterApplied(Filter processor, int position, String name) {
        if (currentMode == FilterMode.Fruit && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Fruit) {
            currentMode = FilterMode.Fruit;
        }

        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        processorTask = new ProcessorFilterTask(processor);
        processorTask.execute(position);
        scrollToPosition(position);
    }

    @Override
    public void onLutApplied(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Outside_r && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Outside_r) {
            currentMode = FilterMode.Outside_r;
        }
        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutPreview(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.BlackWhite && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.BlackWhite) {
            currentMode = FilterMode.BlackWhite;
        }
        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutMono(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Seaside_a && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Seaside_a) {
            currentMode = FilterMode.Seaside_a;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutSepia(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Stilllife_c && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Stilllife_c) {
            currentMode = FilterMode.Stilllife_c;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutFade(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Foodie_a && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Foodie_a) {
            currentMode = FilterMode.Foodie_a;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutVivid(LutFilter lutFilter, int position, String name) {

        if (currentMode == FilterMode.Outside_v && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Outside_v) {
            currentMode = FilterMode.Outside_v;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutCool(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Portrait_m && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Portrait_m) {
            currentMode = FilterMode.Portrait_m;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutWarm(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Portrait_b && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Portrait_b) {
            currentMode = FilterMode.Portrait_b;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutSmooth(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Life && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Life) {
            currentMode = FilterMode.Life;
        }
        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutContrast(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Architecture_m && selectedIndex == position
                && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Architecture_m) {
            currentMode = FilterMode.Architecture_m;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onLutSharpen(LutFilter lutFilter, int position, String name) {
        if (currentMode == FilterMode.Season && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Season) {
            currentMode = FilterMode.Season;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        filterTask = new LutFilterTask();
        filterTask.execute(lutFilter);
        scrollToPosition(position);
    }

    @Override
    public void onCancel() {
        if (editActivity.compareButton != null && !editActivity.compareButton.isShown()) {
            editActivity.compareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(int position, String name) {
        if (currentMode == FilterMode.Vintage && selectedIndex == position && position != 0) {
            toggleAdjustPanel();
            return;
        } else if (currentMode != FilterMode.Vintage) {
            currentMode = FilterMode.Vintage;
        }
        Logger.log(TAG, "mCurrentFilterMode: " + currentMode);

        selectedIndex = position;
        resetAlphaSeekBar();
        reportFilterStatistics(name);
        if (position == 0) {
            showOriginalImage();
            return;
        }
        photoTask = new PhotoFilterTask();
        photoTask.execute(position);
        scrollToPosition(position);
    }

    /**
     * 上报滤镜统计事件
     *
     * @param name 滤镜名称
     */
    private void reportFilterStatistics(String name) {
        // Sends one analytics event per pick. The key is chosen by currentMode, and the value is
        // the lower-cased mode joined to the lower-cased name, so Portrait_b with "Warm 02" gives
        // "portrait_b_warm 02". name must not be null.
        String key;
        switch (currentMode) {
            case Fruit:
                key = "filter_fruit_select_para";
                break;
            case Vintage:
                key = "filter_vintage_select_para";
                break;
            case Art:
                key = "filter_art_select_para";
                break;
            case Halo:
                key = "filter_halo_select_para";
                break;
            case Outside_r:
                key = "filter_outside_r_select_para";
                break;
            case BlackWhite:
                key = "filter_blackwhite_select_para";
                break;
            case Life:
                key = "filter_life_select_para";
                break;
            case Portrait_b:
                key = "filter_portrait_b_select_para";
                break;
            case Portrait_m:
                key = "filter_portrait_m_select_para";
                break;
            case Foodie_a:
                key = "filter_foodie_a_select_para";
                break;
            case Seaside_a:
                key = "filter_seaside_a_select_para";
                break;
            case Stilllife_c:
                key = "filter_stilllife_c_select_para";
                break;
            case Architecture_m:
                key = "filter_architecture_m_select_para";
                break;
            case Outside_v:
                key = "filter_outside_v_select_para";
                break;
            case Season:
                key = "filter_season_select_para";
                break;
            // Only None reaches this branch, and every caller sets a real mode first.
            default:
                throw new RuntimeException("filterStatistical(): mode upexception!");
        }

        String value = currentMode.toString().toLowerCase() + "_" + name.toLowerCase();
        Logger.log(TAG, "key: " + key);
        Logger.log(TAG, "value: " + value);
        FirebaseAnalytic.onEvent(getContext(), key, value);
    }

    // 显示原图
    public void showOriginalImage() {
        // Shows the untouched main image and makes it current, so applyCurrentFilter will treat
        // the session as having no change.
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        currentBitmap = editActivity.mainBitmap;
        hideAdjustPanel();

        if (editActivity.compareButton != null && editActivity.compareButton.isShown()) {
            editActivity.compareButton.setVisibility(View.GONE);
        }
    }

    // 重置滤镜
    public void resetFilters() {
        // Only the thumbnail is recycled here. filteredBitmap, currentBitmap and the blend buffer
        // are just dropped, because one of them may now be the activity's main image.
        recycleBitmap(thumbnailBitmap);
        currentBitmap = null;
        filteredBitmap = null;
        alphaBitmap = null;
        alphaCanvas = null;
        currentMode = FilterMode.None;
        selectedIndex = -1;

        // Hides the filter list. Cancelling the tasks below stops late results from repainting
        // after the reset.
        if (filtersLayout != null) {
            filtersLayout.setVisibility(View.GONE);
        }

        if (photoTask != null) {
            photoTask.cancel(true);
            photoTask = null;
        }

        if (processorTask != null) {
            processorTask.cancel(true);
            processorTask = null;
        }

        if (filterTask != null) {
            filterTask.cancel(true);
            filterTask = null;
        }

        // Selections are cleared before the adapters are released, and the activity's view state
        // is restored last.
        releaseAdapters();
        hideAdjustPanel();

        if (alphaValueText != null) {
            alphaValueText.setVisibility(View.GONE);
        }

        releaseAdapterInstances();

        resetImageView();
    }

    /**
     * Returns the activity to editMode 0 and pager page 0, clears the edit title and hides the
     * bottom bar, compare view and apply button.
     */
    protected void resetImageView() {
        if (editActivity != null) {
            editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
            editActivity.editMode = 0;
            editActivity.viewPager.setCurrentItem(0);
            editActivity.mainImage.setScaleEnabled(true);
            editActivity.bottomBtnLayout.setVisibility(View.GONE);
            editActivity.currentEditName.setText("");
            editActivity.compareButton.setVisibility(View.GONE);
            editActivity.compareImage.setVisibility(View.GONE);
            editActivity.applyButton.setVisibility(View.GONE);
        }
    }

    // 应用当前滤镜
    public void applyCurrentFilter() {
        // If what is shown is the activity's own bitmap (nothing picked, position 0 or alpha 0),
        // the session closes without saving.
        if (currentBitmap == editActivity.mainBitmap) {
            resetFilters();
            return;
        }
        saveTask = new SaveImageTask();
        saveTask.execute(currentBitmap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1 && 1 == requestCode) {
            applyFilterFromIntent(data);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == fruitLayout) {

            if (!isFilterSupported(fruitLayout)) {
                if(getActivity()!=null){
                    try{
                        ToastUtil.makeText(getActivity(), R.string.unsupport_so_file, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
                return;
            }

            filtersLayout.setVisibility(View.VISIBLE);
            showFruitFilters();
            FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "Fruit");
        } else if (v == artLayout) {
            //检查art滤镜是否已经下载
            boolean artReady = FilterResources.isArtReady(getContext().getApplicationContext());
            if(artReady){
                Logger.log(TAG,"art滤镜已经下载");
                filtersLayout.setVisibility(View.VISIBLE);
                showArtFilters();
            } else if (InstalledShareApps.isNetworkAvailable(getContext().getApplicationContext())) {
                downloadArtFilters();
            } else {
                if(getActivity()!=null){
                    try{
                        ToastUtil.makeText(getActivity(), "No network", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
            }

            // This event is sent whether the list opened, a download began or no network was
            // found.
            FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "Art");

        } else if (v == vintageLayout) {

            if (!isFilterSupported(vintageLayout)) {
                if(getActivity()!=null){
                    try{
                        ToastUtil.makeText(getActivity(), R.string.unsupport_so_file, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
                return;
            }

            filtersLayout.setVisibility(View.VISIBLE);
            showVintageFilters();
            FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "Vintage");

        } else if (v == haloLayout) {
            //检查halo滤镜是否已经下载
            boolean haloReady = FilterResources.isHaloReady(getContext().getApplicationContext());

            if(haloReady){
                Logger.log(TAG,"halo滤镜已经下载");
                filtersLayout.setVisibility(View.VISIBLE);
                showHaloFilters();
            } else if (InstalledShareApps.isNetworkAvailable(getContext().getApplicationContext())) {
                downloadHaloFilters();
            }else{
                if(getActivity()!=null){
                    try{
                        ToastUtil.makeText(getActivity(), "No network", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
            }

            // This event is likewise sent whatever the readiness branch did.
            FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "Halo");
        } else if (v == filterShopButton) {
            openFilterShop();
            FirebaseAnalytic.onEvent(getContext(), "edit_fliter_filter_store", "Filter Store");

        } else if (v == backToTypeButton) {
            // Back to the category strip: hide the list, clear the highlights and close the panel.
            if (filtersLayout != null) {
                filtersLayout.setVisibility(View.GONE);
            }
            releaseAdapters();
            hideAdjustPanel();
            // Only when two or more categories are cached is the current category's adapter
            // released. With a single cached category it is kept.
            if (adapterCache != null && adapterCache.size() > 1) {
                List<Releasable> adaptersToRelease = new ArrayList<>();
                Set<Map.Entry<FilterMode, Releasable>> cacheEntries = adapterCache.entrySet();
                for (Map.Entry<FilterMode, Releasable> entry : cacheEntries) {
                    FilterMode key = entry.getKey();
                    if (currentMode.equals(key)) {
                        Releasable adapter = entry.getValue();
                        adaptersToRelease.add(adapter);
                        adapter.release();
                    }
                }
                if (adapterCache != null) {
                    adapterCache.removeAll(adaptersToRelease);
                    adaptersToRelease.clear();
                }
            }
            // The thumbnail is freed, so the next category opened builds a new one from
            // sourceBitmap.
            recycleBitmap(thumbnailBitmap);
        }
    }

    private void openFilterShop() {
        // Opens the filter shop with request code 1, which onActivityResult checks.
        Intent intent = new Intent(getActivity(), FilterShopActivity.class);
        // no FLAG_ACTIVITY_NEW_TASK: the shop returns its result to this fragment
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.activity_in,
                R.anim.activity_stay_alpha_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("all_download_successful");
        filter.addAction("edit error");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_fliter, container, false);
        }

        if(loadingDialog == null){
            loadingDialog =  new LoadingDialog(getActivity());
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.log(TAG, "onDestroyView()");
    }

    // 绑定OutsideR布局并设置点击监听器
    public void bindOutsideRLayout() {
        outsideRLayout = (FrameLayout) rootView.findViewById(R.id.filters_outside_r);
        outsideRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOutsideRFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "OutsideR");
            }
        });
    }

    // 绑定BlackWhite布局并设置点击监听器
    public void bindBlackWhiteLayout() {
        // Same pattern as bindOutsideRLayout, for the blackwhite tab.
        blackWhiteLayout = (FrameLayout) rootView.findViewById(R.id.filters_blackwhite);
        blackWhiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlackWhiteFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "BlackWhite");
            }
        });
    }

    // 绑定Life布局并设置点击监听器
    public void bindLifeLayout() {
        // Same pattern, for the life tab.
        lifeLayout = (FrameLayout) rootView.findViewById(R.id.filters_life);
        lifeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLifeFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "Life");
            }
        });
    }

    // 绑定PortraitB布局并设置点击监听器
    public void bindPortraitBLayout() {
        // Same pattern, for the portrait_b tab.
        portraitBLayout = (FrameLayout) rootView.findViewById(R.id.filters_portrait_b);
        portraitBLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPortraitBFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "PortraitB");
            }
        });
    }

    // 绑定PortraitM布局并设置点击监听器
    public void bindPortraitMLayout() {
        // Same pattern, for the portrait_m tab.
        portraitMLayout = (FrameLayout) rootView.findViewById(R.id.filters_portrait_m);
        portraitMLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPortraitMFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "PortraitM");
            }
        });
    }

    // 绑定FoodieA布局并设置点击监听器
    public void bindFoodieLayout() {
        // Same pattern, for the foodie_a tab.
        foodieLayout = (FrameLayout) rootView.findViewById(R.id.filters_foodie_a);
        foodieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFoodieFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "FoodieA");
            }
        });
    }

    // 绑定SeasideA布局并设置点击监听器
    public void bindSeasideLayout() {
        // Same pattern, for the seaside_a tab.
        seasideLayout = (FrameLayout) rootView.findViewById(R.id.filters_seaside_a);
        seasideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeasideFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "SeasideA");
            }
        });
    }

    // 绑定StillLifeC布局并设置点击监听器
    public void bindStillLifeLayout() {
        // Same pattern, for the stilllife_c tab.
        stillLifeLayout = (FrameLayout) rootView.findViewById(R.id.filters_stilllife_c);
        stillLifeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStillLifeFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "StilllifeC");
            }
        });
    }

    // 绑定ArchitectureM布局并设置点击监听器
    public void bindArchitectureLayout() {
        // Same pattern, for the architecture_m tab.
        architectureLayout = (FrameLayout) rootView.findViewById(R.id.filters_architecture_m);
        architectureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArchitectureFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "ArchitectureM");
            }
        });
    }

    // 绑定OutsideV布局并设置点击监听器
    public void bindOutsideVLayout() {
        // Same pattern, for the outside_v tab.
        outsideVLayout = (FrameLayout) rootView.findViewById(R.id.filters_outside_v);
        outsideVLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOutsideVFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "OutsideV");
            }
        });
    }

    // 绑定Season布局并设置点击监听器
    public void bindSeasonLayout() {
        // Same pattern, for the season tab.
        seasonLayout = (FrameLayout) rootView.findViewById(R.id.filters_season);
        seasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeasonFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                FirebaseAnalytic.onEvent(getContext(), "edit_fliter_select_set", "Season");
            }
        });
    }

    // 显示Fruit滤镜
    public void showFruitFilters() {
        // Each call builds a new adapter over the thumbnail and gives it the activity's compare
        // and apply buttons. It caches the adapter, restores the highlight if fruit is the current
        // mode, and installs the adapter. The old fruit adapter is replaced without release.
        prepareScaledBitmap();
        fruitAdapter = new FruitFilterAdapter(getContext(), thumbnailBitmap, this);
        fruitAdapter.setPanelLayout(editActivity.compareButton);
        fruitAdapter.setOverlayImage(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Fruit, fruitAdapter);
        }

        if (currentMode == FilterMode.Fruit) {
            fruitAdapter.setSelectedPosition(selectedIndex);
        }

        filtersList.setAdapter(fruitAdapter);
    }

    // 显示Art滤镜
    public void showArtFilters() {
        // Same flow as showFruitFilters, for the art adapter.
        prepareScaledBitmap();
        artAdapter = new ArtFilterAdapter(getContext(), thumbnailBitmap, this);
        artAdapter.setPanelLayout(editActivity.compareButton);
        artAdapter.setOverlayImage(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Art, artAdapter);
        }

        if (currentMode == FilterMode.Art) {
            artAdapter.setSelectedPosition(selectedIndex);
        }

        filtersList.setAdapter(artAdapter);
    }


    // 显示Vintage滤镜
    public void showVintageFilters() {
        // The vintage adapter takes the two activity views through setMaskContainer and
        // setMaskImage rather than the panel setters.
        prepareScaledBitmap();
        vintageAdapter = new VintageFilterAdapter(getContext(), thumbnailBitmap, this);
        vintageAdapter.setMaskContainer(editActivity.compareButton);
        vintageAdapter.setMaskImage(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Vintage, vintageAdapter);
        }
        if (currentMode == FilterMode.Vintage) {
            vintageAdapter.setSelectedPosition(selectedIndex);
        }

        filtersList.setAdapter(vintageAdapter);
    }

    // 显示Halo滤镜
    public void showHaloFilters() {
        // The halo adapter restores its highlight with selectPosition instead of
        // setSelectedPosition.
        prepareScaledBitmap();
        haloAdapter = new MaskFilterAdapter(getContext(), thumbnailBitmap, this);
        haloAdapter.setMaskContainer(editActivity.compareButton);
        haloAdapter.setMaskImage(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Halo, haloAdapter);
        }
        if (currentMode == FilterMode.Halo) {
            haloAdapter.selectPosition(selectedIndex);
        }

        filtersList.setAdapter(haloAdapter);
    }

    // 显示OutsideR滤镜
    public void showOutsideRFilters() {
        // The downloadable LUT categories pass the buttons through setOverlayLayout and
        // setMaskView. This and the show methods below follow the same order.
        prepareScaledBitmap();
        outsideRAdapter = new OutsideRFilterAdapter(getContext(), thumbnailBitmap, this);
        outsideRAdapter.setOverlayLayout(editActivity.compareButton);
        outsideRAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Outside_r, outsideRAdapter);
        }
        if (currentMode == FilterMode.Outside_r) {
            outsideRAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(outsideRAdapter);
    }

    // 显示BlackWhite滤镜
    public void showBlackWhiteFilters() {
        // Same flow, for the blackwhite adapter.
        prepareScaledBitmap();
        blackWhiteAdapter = new BlackWhiteFilterAdapter(getContext(), thumbnailBitmap, this);
        blackWhiteAdapter.setOverlayLayout(editActivity.compareButton);
        blackWhiteAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.BlackWhite, blackWhiteAdapter);
        }
        if (currentMode == FilterMode.BlackWhite) {
            blackWhiteAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(blackWhiteAdapter);
    }

    // 显示Life滤镜
    public void showLifeFilters() {
        // Same flow, for the life adapter.
        prepareScaledBitmap();
        lifeAdapter = new LifeFilterAdapter(getContext(), thumbnailBitmap, this);
        lifeAdapter.setOverlayLayout(editActivity.compareButton);
        lifeAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Life, lifeAdapter);
        }
        if (currentMode == FilterMode.Life) {
            lifeAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(lifeAdapter);
    }

    // 显示FoodieA滤镜
    public void showFoodieFilters() {
        Logger.log(TAG,"初始化foodie_a");
        // Same flow, for the foodie_a adapter.
        prepareScaledBitmap();
        foodieAdapter = new FoodieFilterAdapter(getContext(), thumbnailBitmap, this);
        foodieAdapter.setOverlayLayout(editActivity.compareButton);
        foodieAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Foodie_a, foodieAdapter);
        }
        if (currentMode == FilterMode.Foodie_a) {
            foodieAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(foodieAdapter);
    }

    // 显示PortraitB滤镜
    public void showPortraitBFilters() {

        // Same flow, for the portrait_b adapter.
        prepareScaledBitmap();
        portraitBAdapter = new PortraitBFilterAdapter(getContext(), thumbnailBitmap, this);
        portraitBAdapter.setOverlayLayout(editActivity.compareButton);
        portraitBAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Portrait_b, portraitBAdapter);
        }
        if (currentMode == FilterMode.Portrait_b) {
            portraitBAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(portraitBAdapter);
    }

    // 显示PortraitM滤镜
    public void showPortraitMFilters() {
        // Same flow, for the portrait_m adapter.
        prepareScaledBitmap();
        portraitMAdapter = new PortraitMFilterAdapter(getContext(), thumbnailBitmap, this);
        portraitMAdapter.setOverlayLayout(editActivity.compareButton);
        portraitMAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Portrait_m, portraitMAdapter);
        }
        if (currentMode == FilterMode.Portrait_m) {
            portraitMAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(portraitMAdapter);
    }

    // 显示SeasideA滤镜
    public void showSeasideFilters() {
        // Same flow, for the seaside_a adapter.
        prepareScaledBitmap();
        seasideAdapter = new SeasideFilterAdapter(getContext(), thumbnailBitmap, this);
        seasideAdapter.setOverlayLayout(editActivity.compareButton);
        seasideAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Seaside_a, seasideAdapter);
        }
        if (currentMode == FilterMode.Seaside_a) {
            seasideAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(seasideAdapter);
    }

    // 显示StillLifeC滤镜
    public void showStillLifeFilters() {
        // Same flow, for the stilllife_c adapter.
        prepareScaledBitmap();
        stillLifeAdapter = new StillLifeFilterAdapter(getContext(), thumbnailBitmap, this);
        stillLifeAdapter.setOverlayLayout(editActivity.compareButton);
        stillLifeAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Stilllife_c, stillLifeAdapter);
        }
        if (currentMode == FilterMode.Stilllife_c) {
            stillLifeAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(stillLifeAdapter);
    }

    // 显示ArchitectureM滤镜
    public void showArchitectureFilters() {
        // Same flow, for the architecture_m adapter.
        prepareScaledBitmap();

        architectureAdapter = new ArchitectureFilterAdapter(getContext(), thumbnailBitmap, this);
        architectureAdapter.setOverlayLayout(editActivity.compareButton);
        architectureAdapter.setMaskView(editActivity.applyButton);

        if (adapterCache != null) {
            adapterCache.put(FilterMode.Architecture_m, architectureAdapter);
        }
        if (currentMode == FilterMode.Architecture_m) {
            architectureAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(architectureAdapter);
    }

    // 显示OutsideV滤镜
    public void showOutsideVFilters() {
        // Same flow, for the outside_v adapter.
        prepareScaledBitmap();

        outsideVAdapter = new OutsideVFilterAdapter(getContext(), thumbnailBitmap, this);
        outsideVAdapter.setOverlayLayout(editActivity.compareButton);
        outsideVAdapter.setMaskView(editActivity.applyButton);

        if (adapterCache != null) {
            adapterCache.put(FilterMode.Outside_v, outsideVAdapter);
        }
        if (currentMode == FilterMode.Outside_v) {
            outsideVAdapter.setSelectedPosition(selectedIndex);
        }

        filtersList.setAdapter(outsideVAdapter);
    }

    // 显示Season滤镜
    public void showSeasonFilters() {
        // Same flow, for the season adapter.
        prepareScaledBitmap();
        seasonAdapter = new SeasonFilterAdapter(getContext(), thumbnailBitmap, this);
        seasonAdapter.setOverlayLayout(editActivity.compareButton);
        seasonAdapter.setMaskView(editActivity.applyButton);
        if (adapterCache != null) {
            adapterCache.put(FilterMode.Season, seasonAdapter);
        }
        if (currentMode == FilterMode.Season) {
            seasonAdapter.setSelectedPosition(selectedIndex);
        }
        filtersList.setAdapter(seasonAdapter);
    }

    // 准备缩放后的缩略图Bitmap
    public void prepareScaledBitmap() {
        // Builds thumbnailBitmap only when it is missing or recycled. The target box is twice 46
        // by 60 dp, which at density 3.0 is 276 by 360 px. Landscape sources scale to the target
        // height and portrait ones to the target width, so 4000x3000 gives a scale of 0.12 and an
        // output of 480x360, and 3000x4000 gives 0.092 and 276x368.
        boolean notAllocated = true;
        if (thumbnailBitmap == null || thumbnailBitmap.isRecycled()) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                boolean isLandscape = width > height;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int targetWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 46, metrics) * 2;
                int targetHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 60, metrics) * 2;
                float scale = 1;
                // A source that exceeds the box on one axis can still get a scale of 1 or more.
                // For example 500x300 gives 360/300 = 1.2, so it falls through to the plain copy
                // below.
                if (width > targetWidth || height > targetHeight) {
                    if (isLandscape) {
                        float temp = height * 1.0f;
                        scale = (targetHeight * 1.0f) / temp;
                    } else {
                        float temp = width * 1.0f;
                        scale = (targetWidth * 1.0f) / temp;
                    }
                }
                try {
                    if (scale < 1.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        thumbnailBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
                    } else {
                        thumbnailBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    }
                    notAllocated = false;
                } catch (Exception | OutOfMemoryError e) {
                }

            }

            // Both a missing or recycled source and a failed allocation end in the error
            // broadcast.
            if (notAllocated) {
                notifyEditError();
            }
        }
    }

    // 绘制Drawable到Bitmap
    public Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Opaque drawables go into RGB_565 and anything with transparency into ARGB_4444, each
        // half the memory of ARGB_8888. A zero width or height, or running out of memory, returns
        // null, and the callers turn null into the error path.
        int alpha = drawable.getOpacity();
        Bitmap.Config config = alpha != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444 :
                Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // 回收Bitmap
    public void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are skipped, so the same field can be passed again
        // safely after a reset.
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches and unpacks the art pack using index 0 of the shared URL and preference-key arrays.
     * onStart swaps the badge for a spinner. onSuccess opens the list only while the fragment is
     * visible. onFailure shows a toast and brings the badge back.
     */
    private void downloadArtFilters() {
        ResourceDownloader.downloadAndUnzip(getContext().getApplicationContext(),
                FilterResources.filterZipUrls[0],
                FilterResources.getArtPath(getContext().getApplicationContext()),
                "ArtFilters.zip",
                FilterResources.filterPrefKeys[0],
                new DownloadCallback() {
            @Override
            public void onStart() {

                artLoading.start();
                artDownload.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                artLoading.stop();
                if (!isVisible()) {
                    return;
                }
                filtersLayout.setVisibility(View.VISIBLE);
                showArtFilters();
            }

            @Override
            public void onFailure() {
                if(getActivity()!=null){
                    try{
                        ToastUtil.makeText(getActivity(), "error!", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
                artLoading.stop();
                artDownload.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Halo counterpart of downloadArtFilters, using index 1 of the same arrays and the halo
     * folder.
     */
    private void downloadHaloFilters() {
        ResourceDownloader.downloadAndUnzip(getContext().getApplicationContext(),
                FilterResources.filterZipUrls[1],
                FilterResources.getHaloPath(getContext().getApplicationContext()),
                "HaloFilters.zip",
                FilterResources.filterPrefKeys[1],
                new DownloadCallback() {
            @Override
            public void onStart() {

                haloLoading.start();
                haloDownload.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                haloLoading.stop();
                if (!isVisible()) {
                    return;
                }
                filtersLayout.setVisibility(View.VISIBLE);
                showHaloFilters();
            }

            @Override
            public void onFailure() {
                if(getActivity()!=null){
                    try{
                        ToastUtil.makeText(getActivity(), "error!", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
                haloLoading.stop();
                haloDownload.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps the shop's "apply_filter" extra to a tab, clicks it and scrolls the tab strip so the
     * tab's left edge is at the start. An unknown key, a null extra or a tab that was never bound
     * (still null) leaves the screen as it is.
     */
    public void applyFilterFromIntent(Intent data) {

        if (data != null) {
            String applyFilter = data.getStringExtra("apply_filter");
            Logger.log(TAG, "接受到的 apply_filter：" + applyFilter);

            FrameLayout targetLayout = null;
            if ("portrait_b".equals(applyFilter)) {
                targetLayout = portraitBLayout;
            } else if ("portrait_m".equals(applyFilter)) {
                targetLayout = portraitMLayout;
            } else if ("seaside_a".equals(applyFilter)) {
                targetLayout = seasideLayout;
            } else if ("foodie_a".equals(applyFilter)) {
                targetLayout = foodieLayout;
            } else if ("stilllife_c".equals(applyFilter)) {
                targetLayout = stillLifeLayout;
            } else if ("architecture_m".equals(applyFilter)) {
                targetLayout = architectureLayout;
            } else if ("outside_v".equals(applyFilter)) {
                targetLayout = outsideVLayout;
            } else if ("season".equals(applyFilter)) {
                targetLayout = seasonLayout;
            } else if ("outside_r".equals(applyFilter)) {
                targetLayout = outsideRLayout;
            } else if ("blackwhite".equals(applyFilter)) {
                targetLayout = blackWhiteLayout;
            } else if ("life".equals(applyFilter)) {
                targetLayout = lifeLayout;
            }
            if (targetLayout != null) {
                targetLayout.performClick();

                if (rootView != null) {
                    HorizontalScrollView filterTabLayout = (HorizontalScrollView) rootView
                            .findViewById(R.id.filter_tab_layout);
                    filterTabLayout.scrollTo(targetLayout.getLeft(), 0);
                }
            }
        }
    }

    /**
     * Same mapping as applyFilterFromIntent, applied to the pending tab name at session start. The
     * two key lists must be kept in step.
     */
    public void scrollToFilterTab(String applyFilter) {

        FrameLayout targetLayout = null;
        if ("portrait_b".equals(applyFilter)) {
            targetLayout = portraitBLayout;
        } else if ("portrait_m".equals(applyFilter)) {
            targetLayout = portraitMLayout;
        } else if ("seaside_a".equals(applyFilter)) {
            targetLayout = seasideLayout;
        } else if ("foodie_a".equals(applyFilter)) {
            targetLayout = foodieLayout;
        } else if ("stilllife_c".equals(applyFilter)) {
            targetLayout = stillLifeLayout;
        } else if ("architecture_m".equals(applyFilter)) {
            targetLayout = architectureLayout;
        } else if ("outside_v".equals(applyFilter)) {
            targetLayout = outsideVLayout;
        } else if ("season".equals(applyFilter)) {
            targetLayout = seasonLayout;
        } else if ("outside_r".equals(applyFilter)) {
            targetLayout = outsideRLayout;
        } else if ("blackwhite".equals(applyFilter)) {
            targetLayout = blackWhiteLayout;
        } else if ("life".equals(applyFilter)) {
            targetLayout = lifeLayout;
        }
        if (targetLayout != null) {
            targetLayout.performClick();

            if (rootView != null) {
                HorizontalScrollView filterTabLayout = (HorizontalScrollView) rootView
                        .findViewById(R.id.filter_tab_layout);
                filterTabLayout.scrollTo(targetLayout.getLeft(), 0);
            }
        }
    }

    /**
     * Renders a LUT category at full size from sourceBitmap. It returns null for a null filter, a
     * missing or recycled source, or an exception, and onPostExecute turns null into the error
     * reset.
     */
    private final class LutFilterTask extends AsyncTask<LutFilter, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(LutFilter... filters) {
            LutFilter lutFilter = filters[0];

            if (lutFilter == null) {
                return null;
            }

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try {
                    return lutFilter.applyFilter(sourceBitmap);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try{
                hideLoading();
                if (bitmap == null) {
                    editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
                    notifyEditError();
                    return;
                }
                recycleBitmap(filteredBitmap);
                filteredBitmap = bitmap;
                editActivity.mainImage.setImageBitmap(filteredBitmap);
                currentBitmap = filteredBitmap;
                showAdjustPanel();
            }catch (Exception e){

            }

        }
    }

    /**
     * Renders a fruit filter by copying the source to a mutable bitmap and running the given
     * Filter over that copy. The position argument is read but does not affect the output.
     */
    private final class ProcessorFilterTask extends AsyncTask<Integer, Integer, Bitmap> {
        private Filter processor;
        private Bitmap copy;

        public ProcessorFilterTask(Filter processor) {
            this.processor = processor;
        }

        @Override
        protected Bitmap doInBackground(Integer... options) {
            int position = options[0].intValue();
            if (processor == null) {
                return null;
            }
            recycleBitmap(copy);

            try {
                // If the copy runs out of memory the task returns null, and the delayed error
                // reset follows.
                copy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
            return processor.processFilter(copy);
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try{
                hideLoading();
                if (bitmap == null) {
                    editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
                    notifyEditError();
                    return;
                }
                recycleBitmap(filteredBitmap);
                filteredBitmap = bitmap;
                editActivity.mainImage.setImageBitmap(filteredBitmap);
                currentBitmap = filteredBitmap;
                showAdjustPanel();
            }catch (Exception e){

            }

        }
    }
}
