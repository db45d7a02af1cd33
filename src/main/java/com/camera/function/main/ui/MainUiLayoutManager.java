/*
 * Positions the camera screen's preview, overlays and buttons for the current aspect ratio, and
 * turns the on-screen controls to match how the device is held. refreshUi runs
 * updatePreviewLayout, which picks a ratio from the video-size preference or the mode indicator
 * index, derives top margins and heights from the screen size, and copies the preview's frame onto
 * the sticker, collage and blur overlays. onOrientationChanged snaps sensor angles to multiples of
 * 90 with a dead band, stores the result in the orientation field and in preferences, and then
 * calls rotateControls. rotateControls animates the controls and turns every sticker by the change
 * since lastOrientation. getDisplayRotation and getStickerConfig read that shared state back.
 */
package com.camera.function.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.camera.function.main.glessential.CameraSession;
import com.camera.function.main.indicator.IndicatorState;
import com.camera.function.main.sticker.StickerView;
import com.camera.function.main.sticker.Sticker;
import com.camera.function.main.util.LineTouchController;
import com.camera.function.main.util.PremiumChecker;
import com.camera.function.main.util.RoundTouchController;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.galaxys.camera4k.R;

import com.camera.function.main.ui.module.ThumbnailView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lays out the camera preview and rotates its controls with the device orientation.
 */
public class MainUiLayoutManager {
    private final CameraPreviewActivity activity;
    /**
     * Default preferences of the activity; read for the floating button flag and the video size
     * keys.
     */
    SharedPreferences preferences;
    /**
     * Device orientation snapped to 0, 90, 180 or 270; it stays 0 until onOrientationChanged first
     * sees a change of more than 60 degrees.
     */
    private int orientation;
    // boolean是否第一次更新
    private boolean firstUpdate;
    /**
     * Angle last applied by rotateControls, kept so stickers can be turned by the difference
     * rather than by the absolute angle.
     */
    private int lastOrientation = 0;


    /**
     * Package-private, so only code in this package creates the manager; firstUpdate starts true
     * so the first 4:3 layout sets the preview frame and bar colours.
     */
    MainUiLayoutManager(CameraPreviewActivity activity) {
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        firstUpdate = true;
    }

    /**
     * Animates v from its current rotation to degree over 100 ms, taking the short way round, so
     * the view's rotation value can leave the 0..360 range.
     */
    private void rotateView(View v, float degree) {
        float current = v.getRotation();
        // Example: current 0 and target 270 give 270, which is above 181 and becomes -90, a
        // quarter turn back instead of three quarters forward. A difference of exactly 180 or 181
        // is left as it is.
        float needRotate = degree - current;
        if (needRotate > 181) {
            needRotate -= 360;
        } else if (needRotate < -181) {
            needRotate += 360;
        }
        // rotationBy adds to the rotation the view has now, so a second call made while an
        // animation is still running measures from the angle partway through.
        v.animate().rotationBy(needRotate).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Applies the same target angle to each view in the list, in list order.
     */
    private void rotateViews(ArrayList<View> views, float degree) {
        for (View v : views) {
            rotateView(v, degree);
        }
    }

    /**
     * 初始化Ui
     */
    public void refreshUi() {
        // The layout is computed first so that onLayoutUpdated runs after the new margins and the
        // button visibility are both in place.
        updatePreviewLayout();
        // The floating switch-camera button is hidden unless the preference is set; with no stored
        // value it is GONE.
        boolean showSwitchCameraButton = preferences.getBoolean(PrefKeys.getFloatingButtonKey(), false);
        View tvSwitchCamera = activity.findViewById(R.id.floating_camera_button);
        if (showSwitchCameraButton)
            tvSwitchCamera.setVisibility(View.VISIBLE);
        else
            tvSwitchCamera.setVisibility(View.GONE);
        onLayoutUpdated();
    }

    /**
     * 根据传感器初始化view的方向
     */
    public void onOrientationChanged(int orientation) {
        // The listener reports ORIENTATION_UNKNOWN when no angle can be read, for example when the
        // phone lies flat; the last orientation is kept.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;
        // Any exception here is dropped, and the orientation field may already hold the new value
        // when it happens.
        try {
            // Angular distance from the current snapped orientation, folded into 0..180 so that
            // 350 and 0 count as 10 apart.
            int diff = Math.abs(orientation - this.orientation);
            if (diff > 180)
                diff = 360 - diff;
            // Dead band: the raw angle must move more than 60 degrees from the snapped value
            // before anything changes. Example: stored 0, sensor 300 gives a distance of 60 and is
            // ignored; sensor 299 gives 61 and is accepted.
            if (diff > 60) {
                // Rounds to the nearest quarter turn and wraps 360 back to 0. Example: 299 + 45 =
                // 344, 344 / 90 = 3, 3 * 90 = 270; and 359 + 45 = 404 gives 4 * 90 = 360, which
                // wraps to 0.
                int new_orientation = ((orientation + 45) / 90 * 90) % 360;
                if (new_orientation != this.orientation) {
                    // The field is assigned before rotateControls runs, because rotateControls
                    // reads it to compute the target angle.
                    this.orientation = new_orientation;
                    rotateControls();
                    // The application context gives the same default preferences file as the
                    // preferences field, so the saved angle can be read elsewhere under
                    // "camera_orientation".
                    final Context context = CameraApplication.getInstance();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("camera_orientation", this.orientation);
                    editor.apply();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 根据屏幕分辨率或尺寸，更新预览布局，在这里可以设置预览页面的其他UI样式，例如背景、大小等。
     */
    public void updatePreviewLayout() {
        // These stay 0 if the method throws before the screen size is read; they are also passed
        // to the touch controllers at the end.
        int systemWidth = 0;
        int systemHeight = 0;
        // Ratio key that drives the layout: "4x3", "1x1" and "fs" have their own cases, and any
        // other value, such as one returned by getVideoRatio, falls into the full-height default
        // case.
        String ratios = "4x3";
        try {
            if (activity != null) {
                String resolution;
                // In video mode the stored video size decides the ratio. When no size is stored,
                // the default depends on getTotalMemory(): at most 1024 gives vga; otherwise the
                // front camera gets hd, and the back camera gets hd up to 2048 and fhd above that.
                if (activity.isVideoMode()) {
                    if (activity.getCameraController().isFrontCamera()) {
                        String resolution_pref_key = PrefKeys.getFrontVideoSizeKey();
                        if (CameraApplication.getTotalMemory()<=1024){
                            resolution = preferences.getString(resolution_pref_key, "video_size_vga");
                        }else {
                            // 设置画质为高清
                            resolution = preferences.getString(resolution_pref_key, "video_size_hd");
                        }
                    } else {
                        String resolution_pref_key = PrefKeys.getBackVideoSizeKey();
                        if (CameraApplication.getTotalMemory()<=1024){
                            resolution = preferences.getString(resolution_pref_key, "video_size_vga");
                            }else
                                if (CameraApplication.getTotalMemory()>1024&&CameraApplication.getTotalMemory()<=2048){
                                // 设置画质为高清
                                resolution = preferences.getString(resolution_pref_key, "video_size_hd");
                            }else {
                            // 设置画质为最高-1080p
                            resolution = preferences.getString(resolution_pref_key, "video_size_fhd");
                        }
                    }
                    ratios = activity.getVideoRatio(resolution);
                } else if (IndicatorState.getCurrentIndex() == 2) {
                    ratios = "4x3";
                } else if (IndicatorState.getCurrentIndex() == 3) {
                    ratios = "1x1";
                } else if (IndicatorState.getCurrentIndex() == 4) {
                    ratios = "fs";
                } else if (IndicatorState.getCurrentIndex() == 5) {
                    ratios = "4x3";
                }

                View preview = activity.findViewById(R.id.preview);
                View gallery = activity.findViewById(R.id.civ_gallery);
                View switchCamera = activity.findViewById(R.id.switch_camera);
                View topBar = activity.findViewById(R.id.top_bar);
                // getHeight is 0 until the top bar has been laid out, so a call made before the
                // first layout pass computes margins as if the bar had no height.
                int topBarHeight = topBar.getHeight();
                View bottomBar = activity.findViewById(R.id.bottom_bar);
                View indicatorLayout = activity.findViewById(R.id.indicator_layout);
                View beauty = activity.findViewById(R.id.ib_beauty);
                View stickerView = activity.findViewById(R.id.sticker_view);
                View blurView = activity.findViewById(R.id.blur_view);
                View maskSquare1 = activity.findViewById(R.id.mask_square1);
                View maskSquare2 = activity.findViewById(R.id.mask_square2);
                View collage = activity.findViewById(R.id.rl_collage_indicator);
                View tpb = activity.findViewById(R.id.tpb);
                View videoProgress = activity.findViewById(R.id.video_progress);
                View longPressTip = activity.findViewById(R.id.long_press_tip);
                View takePhotoCount = activity.findViewById(R.id.take_photo_count);
                Resources resources = activity.getResources();

                // All of these params are edited in place and only take effect when they are
                // passed back through setLayoutParams further down.
                RelativeLayout.LayoutParams preview_params = (RelativeLayout.LayoutParams) preview.getLayoutParams();
                RelativeLayout.LayoutParams indicator_params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
                RelativeLayout.LayoutParams bottom_params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                RelativeLayout.LayoutParams sticker_params = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
                RelativeLayout.LayoutParams tpb_params = (RelativeLayout.LayoutParams) tpb.getLayoutParams();
                RelativeLayout.LayoutParams video_progress_params = (RelativeLayout.LayoutParams)
                        videoProgress.getLayoutParams();
                RelativeLayout.LayoutParams gallery_params = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
                RelativeLayout.LayoutParams switch_camera_params = (RelativeLayout.LayoutParams) switchCamera.getLayoutParams();
                RelativeLayout.LayoutParams blur_params = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
                RelativeLayout.LayoutParams mask_params1 = (RelativeLayout.LayoutParams) maskSquare1.getLayoutParams();
                RelativeLayout.LayoutParams mask_params2 = (RelativeLayout.LayoutParams) maskSquare2.getLayoutParams();
                RelativeLayout.LayoutParams collage_params = (RelativeLayout.LayoutParams) collage.getLayoutParams();
                RelativeLayout.LayoutParams long_press_params = (RelativeLayout.LayoutParams) longPressTip.getLayoutParams();
                RelativeLayout.LayoutParams take_photo_params = (RelativeLayout.LayoutParams) takePhotoCount.getLayoutParams();


                systemWidth = PremiumChecker.getScreenWidth();
                systemHeight = PremiumChecker.getScreenHeight();
                // 底部控件能否放在顶栏和4:3预览框下方
                if ((gallery.getHeight() / 2 + beauty.getHeight()) * 2 <
                        systemHeight - systemWidth * 4 / 3 - topBarHeight) {
                    // The indicator sits right under the 4:3 frame, which starts below the top
                    // bar; with the numbers above its top margin is 120 + 1440 = 1560.
                    indicator_params.topMargin = topBarHeight + systemWidth * 4 / 3;
                    // The bottom bar is placed relative to the frame height alone, 8 dp above it,
                    // or 38 dp on screens whose ratio is at most 1.6.
                    bottom_params.topMargin = systemWidth * 4 / 3 - com.blankj.utilcode.util.SizeUtils.dp2px(8.0f);
                    if (CameraPreviewActivity.screenRatio <= 1.6) {
                        bottom_params.topMargin = systemWidth * 4 / 3 - com.blankj.utilcode.util.SizeUtils.dp2px(38.0f);
                    }

                    switch (ratios) {
                        case "4x3":
                            // Only the first 4:3 layout sets the preview frame and the bar
                            // colours; on later calls in this case the preview keeps whatever
                            // margin and height it already has.
                            if (firstUpdate) {
                                preview_params.topMargin = topBarHeight;
                                preview_params.height = systemWidth * 4 / 3;
                                topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                                indicatorLayout.setBackgroundColor(resources.getColor(R.color.primary_background));
                            }
                            Log.d("MainUI", "updatePreview: 第一次判断");
                            // firstUpdate is cleared only here, in the 4:3 case of this branch.
                            firstUpdate = false;
                            if (PremiumChecker.coloredStatusBar && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                            }
                            break;
                        // The "fs" ratio leaves the preview params and the bar colours unchanged
                        // in both branches.
                        case "fs":
                            break;
                        case "1x1":
                            if (PremiumChecker.coloredStatusBar && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                            }
                            break;
                        default:
                            Log.d("MainUI", "updatePreview: this is defaule");
                            preview_params.topMargin = 0;
                            // For ratios other than 4:3, 1:1 and fs, the preview fills the screen
                            // height. When the status bar has an inset and is not coloured, the
                            // preview also grows by BarUtils.getNavBarHeight() so that it extends under the bar.
                            if (PremiumChecker.hasStatusBarInset(CameraApplication.getInstance())) {
                                if (PremiumChecker.coloredStatusBar) {
                                    preview_params.height = systemHeight;
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                                    }
                                } else {
                                    preview_params.height = com.blankj.utilcode.util.BarUtils.getNavBarHeight() + systemHeight;
                                }
                            } else {
                                preview_params.height = systemHeight;
                            }

                            topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                            indicatorLayout.setBackgroundColor(0x2059524D);
                            break;
                    }

                } else {
                    // In this branch the frame is measured from the very top. Whichever way this
                    // check goes, the indicator top becomes width * 4 / 3, and the bottom bar goes
                    // 45 dp above it, or 75 dp on screens with a ratio of at most 1.6.
                    if ((gallery.getHeight() / 2 + beauty.getHeight()) * 2 < systemHeight - systemWidth * 4 / 3) {
                        indicator_params.topMargin = PremiumChecker.getScreenWidth() * 4 / 3;
                        bottom_params.topMargin = indicator_params.topMargin - com.blankj.utilcode.util.SizeUtils.dp2px(45.0f);
                        if (CameraPreviewActivity.screenRatio <= 1.6) {
                            bottom_params.topMargin = indicator_params.topMargin - com.blankj.utilcode.util.SizeUtils.dp2px(75.0f);
                        }
                    } else {
                        indicator_params.topMargin = PremiumChecker.getScreenWidth() * 4 / 3;
                        bottom_params.topMargin = indicator_params.topMargin - com.blankj.utilcode.util.SizeUtils.dp2px(45.0f);
                        if (CameraPreviewActivity.screenRatio <= 1.6) {
                            bottom_params.topMargin = indicator_params.topMargin - com.blankj.utilcode.util.SizeUtils.dp2px(75.0f);
                        }
                    }

                    switch (ratios) {
                        case "4x3":
                            // As in the first branch, only the first update sets the frame, here
                            // with no top margin. This case does not clear firstUpdate.
                            if (firstUpdate) {
                                preview_params.topMargin = 0;
                                preview_params.height = systemWidth * 4 / 3;
                                topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                                indicatorLayout.setBackgroundColor(resources.getColor(R.color.primary_background));
                            }
                            Log.d("MainUI", "updatePreview: 第二次判断");
                            // 4:3比例
                            if (PremiumChecker.coloredStatusBar && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                            }
                            break;
                        case "fs":
                            break;
                        case "1x1":
                            if (PremiumChecker.coloredStatusBar && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                            }
                            break;
                        // Same full-height rule as the default case of the first branch.
                        default:
                            preview_params.topMargin = 0;
                            if (PremiumChecker.hasStatusBarInset(CameraApplication.getInstance())) {
                                if (PremiumChecker.coloredStatusBar) {
                                    preview_params.height = systemHeight;
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                                    }
                                } else {
                                    preview_params.height = com.blankj.utilcode.util.BarUtils.getNavBarHeight() + systemHeight;
                                }
                            } else {
                                preview_params.height = systemHeight;
                            }

                            topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                            indicatorLayout.setBackgroundColor(0x2059524D);
                            break;
                    }
                }
                // sticker.view与blur. view和预览框的大小与位置相同
                //同时设置sticker与预览框的高等于预览框的高
                sticker_params.topMargin = preview_params.topMargin;
                // The overlays copy the preview's top and height so that stickers, the collage
                // grid and the blur cover exactly the preview area; they copy whatever values the
                // preview params hold after the switch, including values left from earlier calls.
                sticker_params.height = preview_params.height;
                preview.setLayoutParams(preview_params);

                stickerView.setLayoutParams(sticker_params);
                collage_params.topMargin = preview_params.topMargin;
                collage_params.height = preview_params.height;
                collage.setLayoutParams(collage_params);

                blur_params.topMargin = sticker_params.topMargin;
                blur_params.height = sticker_params.height;
                blurView.setLayoutParams(blur_params);

                // 缩略图、快门和相机切换按钮布局
                int distance = (systemHeight - indicator_params.topMargin - tpb.getHeight()) / 6;
                // This uses the indicator top from before the screen-ratio shift below, so the
                // shutter, progress, gallery and switch buttons ignore that shift.
                tpb_params.topMargin = indicator_params.topMargin + (systemHeight - indicator_params.topMargin - tpb.getHeight()) / 2 + distance;
                video_progress_params.topMargin = indicator_params.topMargin + (systemHeight -
                        indicator_params.topMargin - videoProgress.getHeight()) / 2 + distance;
                gallery_params.topMargin = indicator_params.topMargin + (systemHeight - indicator_params.topMargin - gallery.getHeight()) / 2 + distance;
                switch_camera_params.topMargin = indicator_params.topMargin + (systemHeight - indicator_params.topMargin -
                        switchCamera.getHeight()) / 2 + distance;
                // The indicator moves down 30 dp on screens with a ratio above 2.05, 25 dp above
                // 1.9, stays put above 1.6, and moves up 30 dp otherwise. Everything placed after
                // this point uses the shifted value.
                if (CameraPreviewActivity.screenRatio > 2.05) {
                    indicator_params.topMargin = indicator_params.topMargin + Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 30.0f));
                    indicatorLayout.setLayoutParams(indicator_params);
                } else if (CameraPreviewActivity.screenRatio > 1.9 && CameraPreviewActivity.screenRatio <= 2.05) {
                    indicator_params.topMargin = indicator_params.topMargin + Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 25.0f));
                    indicatorLayout.setLayoutParams(indicator_params);
                } else if (CameraPreviewActivity.screenRatio > 1.6) {
                    indicatorLayout.setLayoutParams(indicator_params);
                } else {
                    indicator_params.topMargin = indicator_params.topMargin - Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 30.0f));
                    indicatorLayout.setLayoutParams(indicator_params);
                }
                bottomBar.setLayoutParams(bottom_params);

                // The long-press tip sits 60 dp above the shifted indicator top.
                long_press_params.topMargin = indicator_params.topMargin - Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 60.0f));
                // The photo counter sits higher when indicator index 5 is active: 130 dp instead
                // of 70 dp on screens with a ratio above 1.9, and 90 dp instead of 40 dp on
                // others.
                if (CameraPreviewActivity.screenRatio > 1.9) {
                    if (IndicatorState.getCurrentIndex() == 5) {
                        take_photo_params.topMargin = indicator_params.topMargin - Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 130.0f));
                    } else {
                        take_photo_params.topMargin = indicator_params.topMargin - Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 70.0f));
                    }
                } else {
                    if (IndicatorState.getCurrentIndex() == 5) {
                        take_photo_params.topMargin = indicator_params.topMargin - Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 90.0f));
                    } else {
                        take_photo_params.topMargin = indicator_params.topMargin - Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 40.0f));
                    }
                }
                tpb.setLayoutParams(tpb_params);
                videoProgress.setLayoutParams(video_progress_params);
                gallery.setLayoutParams(gallery_params);
                switchCamera.setLayoutParams(switch_camera_params);
                longPressTip.setLayoutParams(long_press_params);
                takePhotoCount.setLayoutParams(take_photo_params);

                RecyclerView widgetEffect = (RecyclerView) activity.findViewById(R.id.effect_list);
                RecyclerView widgetFilter = (RecyclerView) activity.findViewById(R.id.filter_list);
                RecyclerView widgetOnlineEffect = (RecyclerView) activity.findViewById(R.id.online_effect_list);
                RecyclerView widgetSticker = (RecyclerView) activity.findViewById(R.id.sticker_list);
                RecyclerView widgetTabSticker = (RecyclerView) activity.findViewById(R.id.sticker_tab_list);
                FrameLayout widgetBeauty = (FrameLayout) activity.findViewById(R.id.beauty_layout);
                View widgetBottomDivider = activity.findViewById(R.id.sticker_tab_divider);
                View widgetTopDivider = activity.findViewById(R.id.effect_top_divider);
                View widgetMiddleDivider = activity.findViewById(R.id.effect_bottom_divider);

                // All three branches give the panels the same translucent background; they differ
                // only in the sticker tab divider, which is hidden for square and 4:3.
                if (ratios.equals("1x1")) {
                    widgetBottomDivider.setVisibility(View.GONE);
                    widgetEffect.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetOnlineEffect.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetFilter.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetSticker.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetMiddleDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetTabSticker.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetBeauty.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                } else if (ratios.equals("4x3")) {
                    widgetBottomDivider.setVisibility(View.GONE);
                    widgetEffect.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetOnlineEffect.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetFilter.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetSticker.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetMiddleDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetTabSticker.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetBeauty.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                } else {
                    // For the other ratios the divider is hidden only while the effect panel is
                    // open with the filter or beauty list showing; otherwise it is shown.
                    if (activity != null) {
                        if (activity.isEffectPanelOpen()) {
                            if (widgetFilter.getVisibility() == View.VISIBLE || widgetBeauty.getVisibility() == View.VISIBLE) {
                                widgetBottomDivider.setVisibility(View.GONE);
                            } else {
                                widgetBottomDivider.setVisibility(View.VISIBLE);
                            }
                        } else {
                            widgetBottomDivider.setVisibility(View.VISIBLE);
                        }
                    }
                    widgetEffect.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetOnlineEffect.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetFilter.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetSticker.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetTabSticker.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetMiddleDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    widgetBeauty.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                }
                maskSquare1.setLayoutParams(mask_params1);
                maskSquare2.setLayoutParams(mask_params2);


                RelativeLayout widgetProMode = (RelativeLayout) activity.findViewById(R.id.pro_mode);

                RelativeLayout.LayoutParams widgetProModeParams = (RelativeLayout.LayoutParams) widgetProMode.getLayoutParams();
                // The pro-mode panel's bottom edge is lined up with the shifted indicator top,
                // raised a further 50 dp on screens with a ratio above 2.05 and 25 dp above 1.9.
                // getHeight is 0 if the panel has not been laid out yet.
                if (CameraPreviewActivity.screenRatio > 2.05) {
                    widgetProModeParams.topMargin = indicator_params.topMargin -
                            widgetProMode.getHeight() - Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 50.0f));
                } else if (CameraPreviewActivity.screenRatio > 1.9 && CameraPreviewActivity.screenRatio <= 2.05) {
                    widgetProModeParams.topMargin = indicator_params.topMargin -
                            widgetProMode.getHeight() - Math.round(DimenUtil.dp2px(CameraApplication.getInstance(), 25.0f));
                } else {
                    widgetProModeParams.topMargin = indicator_params.topMargin - widgetProMode.getHeight();
                }
                widgetProMode.setLayoutParams(widgetProModeParams);

                View widgetControlExposure = activity.findViewById(R.id.rl_exposure);
                RelativeLayout.LayoutParams widgetControlExposureParams = (RelativeLayout.LayoutParams) widgetControlExposure.getLayoutParams();
                // The exposure and colour temperature controls follow the bottom bar's top margin,
                // 2 dp and 7 dp below it, so they move with the ratio rules above.
                widgetControlExposureParams.topMargin = bottom_params.topMargin + com.blankj.utilcode.util.SizeUtils.dp2px(2.0f);
                widgetControlExposure.setLayoutParams(widgetControlExposureParams);

                View widgetControlColorTemperature = activity.findViewById(R.id.sb_color_temperature);
                RelativeLayout.LayoutParams widgetControlColorTemperatureParams = (RelativeLayout.LayoutParams) widgetControlColorTemperature.getLayoutParams();
                widgetControlColorTemperatureParams.topMargin = bottom_params.topMargin + com.blankj.utilcode.util.SizeUtils.dp2px(7.0f);
                widgetControlColorTemperature.setLayoutParams(widgetControlColorTemperatureParams);

                updateVideoTimeLayout();

                int widgetHeight = preview_params.height;
                // A positive height is required; MATCH_PARENT and WRAP_CONTENT are negative
                // constants, so a preview that was never given an explicit height here skips this
                // step.
                if (widgetHeight > 0) {
                    CameraSession session = activity.getCameraSession();
                    RoundTouchController round = session.getRoundTouchController();
                    LineTouchController line = session.getLineTouchController();
                    // Only one controller is resized: the round one when the session has it,
                    // otherwise the line one. Both take the screen width and the preview height.
                    if (round != null) {
                        round.setViewSize(systemWidth, widgetHeight);
                    } else if (line != null) {
                        line.setViewSize(systemWidth, widgetHeight);
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    /*
       初始化视频时间布局
     */
    public void updateVideoTimeLayout() {
        // The video timer hangs below the cancel-pro-mode control while pro mode is on or its
        // controls are showing, and below the top bar otherwise. addRule replaces the earlier
        // BELOW anchor, so repeated calls do not stack rules.
        View video_time = activity.findViewById(R.id.ll_video_time);
        RelativeLayout.LayoutParams video_time_params = (RelativeLayout.LayoutParams) video_time.getLayoutParams();
        if (activity.isProModeOn() || activity.isProControlShowing()) {
            video_time_params.addRule(RelativeLayout.BELOW, R.id.cancel_pro_mode);
        } else {
            video_time_params.addRule(RelativeLayout.BELOW, R.id.top_bar);
        }
        video_time.setLayoutParams(video_time_params);
    }

    /**
     * Hook called at the end of refreshUi, once the layout and the floating button are updated; it
     * has no body, so it does nothing.
     */
    public void onLayoutUpdated() {
    }

    public void rotateControls() {
        // Display rotation is turned into degrees and added to the sensor orientation, then
        // negated modulo 360 so that the controls counter-rotate and stay upright. Example:
        // display at ROTATION_0 with orientation 90 gives 90, then (360 - 90) % 360 = 270.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        degrees = (degrees + orientation) % 360;
        degrees = (360 - degrees) % 360;
        rotateView(activity.findViewById(R.id.ib_flash), degrees);
        rotateView(activity.findViewById(R.id.ib_photo_quality), degrees);
        rotateView(activity.findViewById(R.id.ib_more), degrees);
        rotateView(activity.findViewById(R.id.ib_beauty), degrees);
        rotateView(activity.findViewById(R.id.ib_filter), degrees);
        rotateView(activity.findViewById(R.id.switch_camera), degrees);
        rotateView(activity.findViewById(R.id.ib_compare), degrees);
        rotateView(activity.findViewById(R.id.ib_random_filter), degrees);
        rotateView(activity.findViewById(R.id.civ_gallery), degrees);
        rotateView(activity.findViewById(R.id.ib_led), degrees);
        rotateView(activity.findViewById(R.id.ib_sticker), degrees);
        rotateView(activity.findViewById(R.id.ll_video_time), degrees);
        rotateView(activity.findViewById(R.id.take_photo_count), degrees);
        rotateView(activity.findViewById(R.id.show_message), degrees);
        rotateView(activity.findViewById(R.id.ib_homepage), degrees);

        rotateView(activity.findViewById(R.id.ib_video_size), degrees);
        rotateView(activity.findViewById(R.id.vidoe_size_uhd_layout), degrees);
        rotateView(activity.findViewById(R.id.vidoe_size_fhd_layout), degrees);
        rotateView(activity.findViewById(R.id.vidoe_size_hd_layout), degrees);
        rotateView(activity.findViewById(R.id.vidoe_size_1_1_layout), degrees);
        rotateView(activity.findViewById(R.id.vidoe_size_vga_layout), degrees);

        rotateView(activity.findViewById(R.id.ib_color_temperature), degrees);
        rotateView(activity.findViewById(R.id.ib_auto_collage), degrees);

        rotateView(activity.findViewById(R.id.photo_quality_high_layout), degrees);
        rotateView(activity.findViewById(R.id.photo_quality_medium_layout), degrees);
        rotateView(activity.findViewById(R.id.photo_quality_low_layout), degrees);

        // The collage buttons are looked up inside the collage fragment's view.
        rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_ratio_1x1), degrees);
        rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_1x2), degrees);
        rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_2x1), degrees);
        rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_2x2), degrees);
        rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_1x3), degrees);
        rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_3x1), degrees);
        rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_3x3), degrees);

        // The control held by the activity's rotatableControl is turned with the rest.
        rotateView(activity.rotatableControl.getView(), degrees);

        StickerView stickerView = (StickerView) activity.findViewById(R.id.sticker_view);
        // Stickers are turned by the change since the last call, not to an absolute angle.
        // Example: going from 0 to 270 turns each sticker by 270; going back to 0 turns it by
        // -270. The view is invalidated afterwards so the new angles are drawn.
        LinkedHashMap<Integer, Sticker> sticker = stickerView.getBank();
        for (Integer id : sticker.keySet()) {
            sticker.get(id).rotate(degrees - lastOrientation);

        }
        stickerView.invalidate();
        // Saved last, so the next call computes its sticker delta from the angle applied now.
        lastOrientation = degrees;

    }

    /**
     * The angle the controls are turned to, for a sticker added now.
     */
    public int getStickerConfig() {
        // Returns the angle last applied by rotateControls; it stays 0 until the first rotation.
        return lastOrientation;
    }

    /**
     * The thumbnail of the latest photo or video (civ_gallery).
     */
    public ThumbnailView getThumbnailView() {
        // Casts the civ_gallery view, so that view must be a ThumbnailView in the layout.
        return (ThumbnailView) activity.findViewById(R.id.civ_gallery);
    }

    public int getOrientation() {
        // Snapped sensor orientation: always 0, 90, 180 or 270, since onOrientationChanged is the
        // only place that sets it and it rounds to a quarter turn.
        return orientation;
    }

    public int getDisplayRotation() {
        // Same computation as the start of rotateControls, without rotating anything. Because
        // orientation is a multiple of 90, the result is one of 0, 90, 180 or 270.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        degrees = (degrees + orientation) % 360;
        degrees = (360 - degrees) % 360;
        return degrees;
    }
}
