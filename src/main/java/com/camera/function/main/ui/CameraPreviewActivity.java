/*
 * Runs the camera screen. It owns the GL preview view and the CameraSession built on it, and wires
 * buttons, gestures, volume keys and local broadcasts to photo, video, collage, flash, tilt-shift
 * and sticker actions. The current mode is IndicatorState's index, which picks the shutter widget,
 * the preview ratio and whether the shutter records. onCreate must build the session before the
 * buttons and panels that call into it. onResume opens the camera once CAMERA is granted, and
 * onPause stops any recording and pauses the session. Photos come back through onPictureTaken and
 * are either added to the collage or saved and reviewed.
 */
package com.camera.function.main.ui;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.camera.function.main.billing.PrimeActivity;
import com.camera.function.main.effect.CameraFrameRenderer;
import com.camera.function.main.effect.DownloadStickerAdapter;
import com.camera.function.main.effect.EffectAdapter;
import com.camera.function.main.effect.EffectAdapter2;
import com.camera.function.main.effect.EffectAdapter3;
import com.camera.function.main.effect.EffectAdapter4;
import com.camera.function.main.effect.OnlineEffectAdapter;
import com.camera.function.main.effect.OnlineEffectAdapter2;
import com.camera.function.main.effect.OnlineEffectAdapter3;
import com.camera.function.main.effect.OnlineEffectAdapter4;
import com.camera.function.main.effect.resource.EffectLoader;
import com.camera.function.main.effect.resource.EffectPaths;
import com.camera.function.main.effect.resource.EffectRegistry;
import com.camera.function.main.effect.resource.EffectRegistry.StickerItem;
import com.camera.function.main.engine.CameraEngine;
import com.camera.function.main.facedetect.FaceDetector;
import com.camera.function.main.glessential.CameraSession;
import com.camera.function.main.glessential.GLRender;
import com.camera.function.main.glessential.GLRootView;
import com.camera.function.main.homepage.CameraHomePageActivity;
import com.camera.function.main.indicator.IndicatorState;
import com.camera.function.main.indicator.IndicatorView;
import com.camera.function.main.sticker.StickerView;
import com.camera.function.main.ui.module.CollageIndicatorView;
import com.camera.function.main.ui.module.RecordButton;
import com.camera.function.main.ui.module.TakePhotoButton;
import com.camera.function.main.util.BitmapUtil;
import com.camera.function.main.util.CameraDirectory;
import com.camera.function.main.util.ResourceUpdater;
import com.camera.function.main.util.StateUtil;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galaxys.camera4k.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The camera screen: GL preview, shutter, record and floating buttons, mode tabs, collage and the
 * preview overlay. Modes (IndicatorState index): 0 short video, 1 video, 2 photo 4:3, 3 square,
 * 4 full screen, 5 manual. Panels of later areas (effects, stickers, face beauty, pro controls)
 * plug into the places marked below.
 */
public class CameraPreviewActivity extends AppCompatActivity {
    /**
     * Set first in onCreate. onDestroy clears it only if it still points at this activity, so a
     * newer instance that has already replaced it stays.
     */
    public static CameraPreviewActivity instance;
    /**
     * Display height over width, computed once in onCreate: 2160 / 1080 gives 2.0.
     */
    public static float screenRatio;
    /**
     * True while resumed and not capturing. onResume sets it, onPause clears it, and
     * updateCaptureState clears it for the length of a capture.
     */
    public static boolean autoExposure;
    /**
     * True only while a recording is paused; startRecording and stopRecording reset it.
     */
    public static boolean videoTimePaused;
    public static boolean burstActive;
    /**
     * Screen rect of the shoot icon after a successful focus. A touch released inside it fires the
     * shutter, and while right is not greater than left the test always fails.
     */
    public static float focusLeft, focusTop, focusRight, focusBottom;
    /**
     * Set by catalog items that ask for a rewarded video. showRewardedVideo takes the last
     * non-null one in its listed order and clears them all.
     */
    public static String rewardFrameName, rewardedItemKey, rewardedStickerName, rewardedStickerKey, rewardSceneName, rewardStickerName;

    public boolean captureFromPreview;
    boolean collageSaved;
    /**
     * The collage fragment, looked up by its id in the layout.
     */
    public Fragment rotatableControl;
    /**
     * Written by LevelSensor.refresh, in degrees.
     */
    public double pitch, roll;

    /**
     * flashIndex indexes this array. The flash button steps through it in order and wraps from
     * torch back to off.
     */
    private static final String[] FLASH_MODES = {"flash_off", "flash_auto", "flash_on", "flash_torch"};
    /**
     * Parallel to FLASH_MODES; both must keep the same length and order.
     */
    private static final int[] FLASH_PICTURES = {R.drawable.camera_btn_flash_off, R.drawable.camera_btn_flash_auto, R.drawable.camera_btn_flash_on, R.drawable.camera_btn_flash_torch};
    /**
     * Indexed by tilt mode: 0 off, 1 radial, 2 linear.
     */
    private static final int[] TILT_PICTURES = {R.drawable.camera_btn_tilt_off, R.drawable.camera_btn_tilt_radial, R.drawable.camera_btn_tilt_linear};
    /**
     * Asked for together, with request code 4.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The index is the collage mode. Entry 0 stands for no collage, and setCollageMode(String)
     * never matches it because its loop starts at 1.
     */
    private static final String[] COLLAGE_LAYOUTS = {"", "1x2", "2x1", "2x2", "1x3", "3x1", "3x3"};

    private SharedPreferences prefs;
    private GLRootView glRootView;
    private CameraSession cameraSession;
    private MainUiLayoutManager mainUi;
    /**
     * The listener reads glRootView when it fires, not when it is built, so this field initializer
     * can run before onCreate assigns the view.
     */
    private final FaceDetector faceDetector = new FaceDetector(new CameraFrameRenderer.CameraFrameListener() {
        @Override
        public void onFrameProcessed() {
            glRootView.requestRender();
        }
    });
    private CollageManager collageManager;
    private IndicatorView indicatorView;
    private TakePhotoButton takePhotoButton;
    private RecordButton recordButton;
    private FloatingCameraButton floatingButton;
    private OrientationEventListener orientationListener;
    private LevelSensor levelSensor;
    /**
     * Main-thread handler for the self-timer, the sleep task and the work after a recording;
     * onDestroy removes everything queued on it.
     */
    private final Handler handler = new Handler();
    private final LocalReceiver receiver = new LocalReceiver();

    /**
     * One of "4x3", "1x1" or "fs". It is derived from the mode by ratioOfMode or set directly by
     * setPreviewRatio.
     */
    private String previewRatio = "4x3";
    /**
     * 0 for no collage, otherwise an index into COLLAGE_LAYOUTS.
     */
    private int collageMode;
    private int flashIndex;
    private boolean recordingVideo;
    private boolean capturing;
    /**
     * True from a self-timer start until its delayed task runs; onShutter ignores presses in
     * between.
     */
    private boolean timerRunning;
    /**
     * Wall-clock end of the running self-timer, exposed through getTimerEndMillis.
     */
    private long timerEndMillis;
    private boolean burstMode;
    private boolean smileMode;
    private boolean tiltShiftOn;
    private boolean tiltLineShift;
    private boolean hdrSelected;
    private boolean proControlShowing;
    private boolean effectPanelOpen;
    /**
     * Guards openCamera and onPause so the session is resumed and paused once each, even when both
     * onResume and the permission result try to open it.
     */
    private boolean cameraOpen;
    /**
     * Path of the last saved photo; the "show_review_picture" broadcast reopens it.
     */
    private String lastPicturePath;

    // ---------- statics the adapters and settings call ----------

    public static CameraPreviewActivity getInstance() {
        return instance;
    }

    public static Context getCurrentContext() {
        return instance;
    }

    public static Context getActivityContext() {
        return instance;
    }

    /**
     * Asks for the location permission (settings, when its GPS-tag switch is turned on); the
     * system's dialog shows over settings, which re-checks the permission when it resumes.
     */
    public static void requestLocationPermission() {
        // Does nothing without a live instance. It uses request code 3, which
        // onRequestPermissionsResult here ignores, because it opens the camera only for 4.
        android.app.Activity top = instance;
        if (top != null) {
            ActivityCompat.requestPermissions(top, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        }
    }

    // ---------- lifecycle ----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any view or session is built, so getInstance already works for the rest of
        // onCreate.
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The display metrics are those of the current orientation, read once here.
        screenRatio = metrics.heightPixels / (float) metrics.widthPixels;
        // The screen stays on for as long as this window shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_preview);
        // The layout manager colours the status bar over the top of the screen: the top bar's buttons start below it.
        findViewById(R.id.top_bar).setPadding(0, com.blankj.utilcode.util.BarUtils.getStatusBarHeight(), 0, 0);
        // Fixes the mode index and previewRatio, which showShutterOfMode and the session setup
        // below read.
        restoreStartState();

        // The engine reads the GL view in its constructor, so it must be set first.
        glRootView = (GLRootView) findViewById(R.id.gl_root_view);
        cameraSession = new CameraSession(this, glRootView);
        // The front camera is used only when the default-camera preference equals
        // "default_front_camera"; a missing preference gives the back camera.
        cameraSession.getRenderer().setFrontCamera("default_front_camera".equals(prefs.getString(PrefKeys.getDefaultCameraKey(), null)));
        cameraSession.setGestureListener(new PreviewGestures());
        cameraSession.setSwipeListener(new PreviewSwipes());

        mainUi = new MainUiLayoutManager(this);
        rotatableControl = getFragmentManager().findFragmentById(R.id.fragment_collage);
        collageManager = new CollageManager(this, (CollageIndicatorView) findViewById(R.id.collage_indicator));
        // wireButtons assigns takePhotoButton and recordButton, which showShutterOfMode uses on
        // the next line, so this order must stay.
        wireButtons();
        showShutterOfMode(IndicatorState.getCurrentIndex());
        // The sticker panel's click listener must exist before openRequestedPanel calls
        // performClick on ib_sticker.
        wireEffectPanels();
        openRequestedPanel();
        registerReceivers();
        // This only asks for the permissions. The camera opens in onResume or in the permission
        // result.
        requestCameraPermissions();
        // Both the level sensor and the orientation listener are started in onResume and stopped
        // in onPause, so they must exist before the first resume.
        levelSensor = new LevelSensor();
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    mainUi.onOrientationChanged(orientation);
                }
            }
        };
        // Posted to the preview view, so refreshUi runs on a later main-loop turn rather than
        // inside onCreate.
        findViewById(R.id.preview).post(new Runnable() {
            @Override
            public void run() {
                mainUi.refreshUi();
            }
        });
    }

    /**
     * Mode and panels asked for by the home hub through prefs; each request is cleared once used.
     */
    private void restoreStartState() {
        SharedPreferences.Editor editor = prefs.edit();
        // A pending "open in video" request wins and picks mode 1. Otherwise the mode saved at the
        // last onDestroy is restored, default 2 (photo 4:3), unless
        // first_get_indicator_select_index is true.
        if (prefs.getBoolean("open_camera_video", false)) {
            IndicatorState.setCurrentIndex(1);
            editor.putBoolean("open_camera_video", false);
        } else if (!prefs.getBoolean("first_get_indicator_select_index", false)) {
            IndicatorState.setCurrentIndex(prefs.getInt("indicator_select_index_when_finish", 2));
        }
        // The flag is cleared every time, so a true value skips the restore only once.
        editor.putBoolean("first_get_indicator_select_index", false);
        editor.apply();
        // The ratio is derived after the index is final, for example mode 3 gives "1x1".
        previewRatio = ratioOfMode(IndicatorState.getCurrentIndex());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openCamera does nothing without the CAMERA permission, without a camera, or when it is
        // already open.
        openCamera();
        faceDetector.start(this);
        orientationListener.enable();
        levelSensor.start();
        // Auto exposure is turned back on for the resumed preview.
        autoExposure = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        autoExposure = false;
        // Any active recording is stopped before the session pauses.
        if (recordingVideo) {
            stopRecording();
        }
        if (cameraOpen) {
            cameraOpen = false;
            cameraSession.onPause();
        }
        faceDetector.release();
        orientationListener.disable();
        levelSensor.stop();
        // Stores where the floating shutter was dragged to, under two float keys.
        prefs.edit().putFloat("float_button_position_x", floatingButton.getFloatButtonPositionX())
                .putFloat("float_button_position_y", floatingButton.getFloatButtonPositionY()).apply();
    }

    /**
     * Asks for the camera, microphone and storage permissions that are not granted yet; the
     * camera opens once CAMERA is granted.
     */
    private void requestCameraPermissions() {
        // The first missing permission triggers one request for the whole array; with all three
        // granted, nothing is asked.
        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, 4);
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 4 opens the camera. openCamera checks CAMERA again itself, so a denial leaves
        // the camera closed.
        if (requestCode == 4) {
            openCamera();
        }
    }

    /**
     * Opens the camera and its preview when CAMERA is granted and the phone has a camera;
     * otherwise the screen shows without a preview.
     */
    private void openCamera() {
        if (!cameraOpen && Camera.getNumberOfCameras() > 0
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // cameraOpen is set before the session resumes, so a second call from onResume or the
            // permission result does nothing.
            cameraOpen = true;
            cameraSession.onResume();
            cameraSession.refreshCameraSettings();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver and the queued tasks go first, so nothing posted runs after the session is
        // released.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        // Clears both this screen's timer flag and the application-wide one.
        timerRunning = CameraApplication.isTimerRunning = false;
        collageManager.stopTimer();
        cameraSession.release();
        // This saved mode is what restoreStartState restores next time.
        prefs.edit().putInt("indicator_select_index_when_finish", IndicatorState.getCurrentIndex()).apply();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // ---------- controls ----------

    private void wireButtons() {
        takePhotoButton = (TakePhotoButton) findViewById(R.id.tpb);
        takePhotoButton.setOnClickListener(new TakePhotoButton.ClickListener() {
            @Override
            public void onClick() {
                onShutter();
            }
        });
        takePhotoButton.setOnLongClickListener(new TakePhotoButton.LongClickListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                // A long press records only in video modes 0 and 1, and only when no recording is
                // running.
                if (isVideoMode() && !recordingVideo) {
                    CameraApplication.longPressShutter = true;
                    startRecording();
                }
            }

            @Override
            public void onLongPressRelease(MotionEvent event) {
                // The release stops only a recording that this long press started, as tracked by
                // longPressShutter.
                if (CameraApplication.longPressShutter && recordingVideo) {
                    stopRecording();
                }
                CameraApplication.longPressShutter = false;
            }
        });
        takePhotoButton.setScrollListener(new TakePhotoButton.ScrollListener() {
            @Override
            public void onScroll(float delta) {
                // delta goes to setZoom unchanged; the message then shows the resulting ratio in
                // size 20 text.
                cameraSession.getEngine().setZoom(delta);
                showFadingMessage("x " + com.camera.function.main.util.ShareGuard.formatZoom(cameraSession.getZoomRatio()), 20);
            }

            @Override
            public void onScrollEnd() {
            }
        });
        takePhotoButton.setOnTouchListener(new TakePhotoButton.TouchStateListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {
            }
        });

        recordButton = (RecordButton) findViewById(R.id.video_progress);
        recordButton.setClickListener(new RecordButton.RecordListener() {
            @Override
            public void onRecordStart() {
                // shortVideoStarting is true only during the startRecording call.
                // shortVideoRecording then takes whether the renderer reports recording.
                CameraApplication.shortVideoMode = true;
                CameraApplication.shortVideoStarting = true;
                startRecording();
                CameraApplication.shortVideoStarting = false;
                CameraApplication.shortVideoRecording = recordingVideo;
            }

            @Override
            public void onRecordStop() {
                CameraApplication.shortVideoRecording = false;
                stopRecording();
            }

            @Override
            public void onTap() {
                showFadingMessage(getString(R.string.long_press_tip), 20);
            }
        });

        floatingButton = (FloatingCameraButton) findViewById(R.id.floating_camera_button);
        floatingButton.setOnFloatingCBClickListener(new FloatingCameraButton.OnFloatingCBClickListener() {
            @Override
            public void onFloatingClick() {
                onShutter();
            }
        });

        indicatorView = (IndicatorView) findViewById(R.id.indicator_view);
        indicatorView.bindViews();
        indicatorView.setOnScrollerViewStausChange(new IndicatorView.IndicatorListener() {
            @Override
            public void onIndexSelected(int index) {
                onModeSelected(index);
            }

            @Override
            public void onIndexPreview(int index) {
            }
        });

        findViewById(R.id.switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        findViewById(R.id.ib_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // (flashIndex + 1) % 4: from 3 (torch) it goes back to 0 (off).
                setFlashIndex((flashIndex + 1) % FLASH_MODES.length);
            }
        });
        findViewById(R.id.ib_video_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoTimePaused) {
                    resumeRecording();
                } else {
                    pauseRecording();
                }
            }
        });
        // off, radial, linear, off
        findViewById(R.id.ib_tilt_shift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tiltShiftOn means radial is showing, so the next mode is 2. tiltLineShift means
                // linear, so the next is 0. With neither on, the next is 1.
                setTiltShift(tiltShiftOn ? 2 : tiltLineShift ? 0 : 1);
            }
        });
        findViewById(R.id.ib_auto_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press stops a running collage timer, otherwise it starts one with 3000.
                // Leaving collage mode also stops the timer.
                if (collageManager.isTiming()) {
                    collageManager.stopTimer();
                } else {
                    collageManager.startTimer(3000);
                }
            }
        });
        findViewById(R.id.ib_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View panel = findViewById(R.id.rl_collage_bg);
                // Toggles the collage panel between shown and gone.
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.ib_homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hub is home: its tiles open a new camera, and back there leaves the app.
                startActivity(new Intent(CameraPreviewActivity.this, CameraHomePageActivity.class));
                finish();
            }
        });
        findViewById(R.id.civ_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraPreviewActivity.this, com.image.singleselector.ImageProductionActivity.class));
            }
        });
        findViewById(R.id.ib_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings receives, as extras, whether the front camera is in use and whether a
                // collage is on.
                startActivity(new Intent(CameraPreviewActivity.this, SettingsActivity.class)
                        .putExtra("isCameraFacingFront", getCameraController().isFrontCamera())
                        .putExtra("isCollageMode", collageMode != 0));
            }
        });
    }

    /**
     * Panels asked for by the home hub's tiles: the sticker panel on the tab in
     * sticker_tab_click_index, the filter list, or the beauty panel for big eyes and slim face.
     * Each request is cleared once used.
     */
    private void openRequestedPanel() {
        if (prefs.getBoolean("open_camera_sticker", false)) {
            findViewById(R.id.ib_sticker).performClick();
        }
        if (prefs.getBoolean("open_camera_filter", false)) {
            findViewById(R.id.filter_list).setVisibility(View.VISIBLE);
        }
        if (prefs.getBoolean("open_camera_eyes_enlarge", false) || prefs.getBoolean("open_camera_slim_face", false)) {
            findViewById(R.id.beauty_layout).setVisibility(View.VISIBLE);
        }
        // Any number of requests can be honoured at once; all four flags are cleared together
        // afterwards, used or not.
        prefs.edit().putBoolean("open_camera_sticker", false).putBoolean("open_camera_filter", false)
                .putBoolean("open_camera_eyes_enlarge", false).putBoolean("open_camera_slim_face", false).apply();
    }

    private void onModeSelected(int index) {
        // The index is stored first. Then any recording stops and collage resets before the engine
        // reopens, so a reopen never happens mid-recording.
        IndicatorState.setCurrentIndex(index);
        if (recordingVideo) {
            stopRecording();
        }
        setCollageMode(0);
        previewRatio = ratioOfMode(index);
        cameraSession.getEngine().reopen();
        mainUi.updatePreviewLayout();
        showShutterOfMode(index);
    }

    /**
     * Short video (mode 0) records while the round record button is held; the other modes use
     * the shutter.
     */
    private void showShutterOfMode(int index) {
        // Exactly one of the two shutter widgets is visible.
        recordButton.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        takePhotoButton.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Mode 3 gives "1x1" and mode 4 gives "fs"; every other mode, the video and manual modes
     * included, gives "4x3".
     */
    private static String ratioOfMode(int index) {
        return index == 3 ? "1x1" : index == 4 ? "fs" : "4x3";
    }

    public void switchCamera() {
        // Switching is ignored while a recording runs.
        if (!recordingVideo) {
            cameraSession.getRenderer().switchCamera();
            mainUi.updatePreviewLayout();
        }
    }

    public void setFlashIndex(int index) {
        flashIndex = index;
        // index must be 0 to 3. It sets the engine, the saved preference and the button icon
        // together.
        cameraSession.getEngine().setFlashMode(FLASH_MODES[index]);
        prefs.edit().putString(PrefKeys.getFlashKey(), FLASH_MODES[index]).apply();
        ((ImageButton) findViewById(R.id.ib_flash)).setImageResource(FLASH_PICTURES[index]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The default action takes pictures. The record-video setting also goes through
            // onShutter, which records in video modes.
            String action = prefs.getString("preference_volume", "volume_take_pictures");
            if ("volume_take_pictures".equals(action) || "volume_record_video".equals(action)) {
                onShutter();
                return true;
            } else if ("volume_zoom".equals(action)) {
                // Each press zooms by 0.1 up or down. Any other volume setting falls through to
                // the system, which handles the key as usual.
                cameraSession.getEngine().setZoom(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 0.1 : -0.1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------- capture ----------

    /**
     * The shutter: starts or stops a recording in video modes, else takes a photo after the
     * self-timer of the timer preference (seconds).
     */
    public void onShutter() {
        if (isVideoMode()) {
            if (recordingVideo) {
                stopRecording();
            } else {
                startRecording();
            }
            return;
        }
        // While a photo is in progress or a self-timer runs, further presses do nothing.
        if (capturing || timerRunning) {
            return;
        }
        // A non-numeric timer value leaves 0, so the photo is taken at once.
        int seconds = 0;
        try {
            seconds = Integer.parseInt(prefs.getString(PrefKeys.getTimerKey(), "0"));
        } catch (NumberFormatException ignored) {
        }
        if (seconds > 0) {
            timerRunning = CameraApplication.isTimerRunning = true;
            // A timer of "3" gives an end 3000 ms from now, and the delayed task runs after the
            // same 3000 ms.
            timerEndMillis = System.currentTimeMillis() + seconds * 1000L;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerRunning = CameraApplication.isTimerRunning = false;
                    // If the camera closed during the countdown, no photo is taken, but the timer
                    // flags are still cleared.
                    if (cameraOpen) {
                        capture();
                    }
                }
            }, seconds * 1000L);
        } else {
            capture();
        }
    }

    private void capture() {
        // capturing is set before the engine is asked, so presses in between are ignored. It is
        // cleared on the UI thread once the photo is saved, added to a collage, or fails.
        updateCaptureState(true);
        cameraSession.getEngine().prepareCapture();
    }

    /**
     * A taken photo (JPEG from the camera or from the rendered frame), on any thread: a collage
     * shot, or a file in the save folder with the photo settings applied.
     */
    public void onPictureTaken(final byte[] jpeg) {
        // Collage shots are decoded on the calling thread and only handed to the UI thread; bytes
        // that fail to decode still end the capture.
        if (collageMode != 0) {
            final Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCaptureState(false);
                    if (shot != null) {
                        collageManager.addBitmap(shot);
                    }
                }
            });
            return;
        }
        final File file;
        try {
            // Any failure while creating the output file ends the capture without saving anything.
            file = getStorageHelper().createOutputFile(StateUtil.newFileName());
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCaptureState(false);
                }
            });
            return;
        }
        // PhotoSettings.apply gets the front-camera flag before the bytes are saved. The callback
        // returns to the UI thread, and only a save without an error updates the thumbnail and
        // opens the review.
        BitmapUtil.saveBytesAsync(PhotoSettings.apply(this, jpeg, getCameraController().isFrontCamera()), file.getAbsolutePath(), new com.camera.function.main.callback.SaveCallback() {
            @Override
            public void onComplete(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCaptureState(false);
                        if (e == null) {
                            onPictureSaved(file);
                        }
                    }
                });
            }
        });
    }

    private void onPictureSaved(File file) {
        lastPicturePath = file.getAbsolutePath();
        MediaScannerConnection.scanFile(this, new String[]{lastPicturePath}, null, null);
        getMainUi().getThumbnailView().setLatestFile(file);
        Bitmap thumb = BitmapFactory.decodeFile(lastPicturePath);
        if (thumb != null) {
            // The thumbnail is 100px wide and keeps the aspect: a 4000x3000 photo gives 100x75,
            // with a height of at least 1px.
            getMainUi().getThumbnailView().setThumbnail(lastPicturePath, Bitmap.createScaledBitmap(thumb, 100, Math.max(1, 100 * thumb.getHeight() / thumb.getWidth()), true));
        }
        showReviewPicture(lastPicturePath);
    }

    /**
     * Opens the review screen when the "review pictures" preference is on (the default).
     */
    public void showReviewPicture(String path) {
        if (prefs.getBoolean(PrefKeys.getReviewPicturesKey(), true)) {
            Intent intent = new Intent(this, ShowPictureActivity.class);
            intent.putExtra("saved_image_file", path);
            // The rotation extra is always 0.
            intent.putExtra("saved_image_rotation", 0);
            startActivity(intent);
        }
    }

    public void startRecording() {
        if (recordingVideo) {
            return;
        }
        cameraSession.onShutterPressed();
        // recordingVideo takes the renderer's own state after the press, so a start that did not
        // take effect leaves it false.
        recordingVideo = cameraSession.getRenderer().isRecording();
        videoTimePaused = false;
        updatePauseControl();
    }

    public void pauseRecording() {
        // Each of pause and resume acts only in its matching state; repeated calls in the same
        // state do nothing.
        if (recordingVideo && !videoTimePaused) {
            cameraSession.pauseRecording();
            videoTimePaused = true;
            updatePauseControl();
        }
    }

    public void resumeRecording() {
        if (recordingVideo && videoTimePaused) {
            cameraSession.resumeRecording();
            videoTimePaused = false;
            updatePauseControl();
        }
    }

    public void stopRecording() {
        if (!recordingVideo) {
            return;
        }
        // The flags are cleared before the session stops. The saved file is handled later, when
        // "end_record_video" arrives.
        recordingVideo = false;
        videoTimePaused = false;
        updatePauseControl();
        cameraSession.stopRecording();
    }

    /**
     * The pause/resume control shows while a video records; its picture tells paused from
     * recording.
     */
    private void updatePauseControl() {
        ImageButton pause = (ImageButton) findViewById(R.id.ib_video_pause);
        pause.setVisibility(recordingVideo ? View.VISIBLE : View.GONE);
        pause.setImageResource(videoTimePaused ? R.drawable.camera_btn_video_paused : R.drawable.camera_btn_video_recording);
    }

    public void onTimerCapture() {
        showCaptureFeedback();
    }

    public void updateCaptureState(boolean capturing) {
        this.capturing = capturing;
        CameraApplication.isCaptureInProgress = capturing;
        // Auto exposure is off for the length of a capture.
        autoExposure = !capturing;
    }

    public void showCaptureFeedback() {
        if (!CameraApplication.suppressCaptureFeedback) {
            // Shows blur_view, fades it out over 150 ms, then hides it and restores full alpha, so
            // the next flash starts opaque. CameraApplication.suppressCaptureFeedback turns the
            // flash off.
            View flash = findViewById(R.id.blur_view);
            flash.setVisibility(View.VISIBLE);
            flash.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    flash.setVisibility(View.GONE);
                    flash.setAlpha(1f);
                }
            }).start();
        }
    }

    public void showSimpleCaptureFeedback() {
        showCaptureFeedback();
    }

    public void showBurstFeedback() {
        TextView count = (TextView) findViewById(R.id.take_photo_count);
        count.setVisibility(View.VISIBLE);
        count.setText("3");
    }

    public void showFadingMessage(String text, int textSize) {
        final TextView message = (TextView) findViewById(R.id.show_message);
        message.setText(text);
        message.setTextSize(textSize);
        // Resetting alpha restarts the fade on every call: the text stays fully visible for 600
        // ms, then fades out over 400 ms.
        message.setAlpha(1f);
        message.setVisibility(View.VISIBLE);
        message.animate().alpha(0f).setStartDelay(600).setDuration(400).start();
    }

    // ---------- collage and ratio (CollageFragment) ----------

    public void setCollageMode(String layout) {
        // "2x2" gives mode 3. A name that is not in the array changes nothing.
        for (int i = 1; i < COLLAGE_LAYOUTS.length; i++) {
            if (COLLAGE_LAYOUTS[i].equals(layout)) {
                setCollageMode(i);
            }
        }
    }

    public void setCollageMode(int mode) {
        collageMode = mode;
        // The manager, the session and the indicator all receive the same mode.
        collageManager.setCollageMode(mode);
        cameraSession.setCollage(mode);
        ((CollageIndicatorView) findViewById(R.id.collage_indicator)).setCollageFlag(mode);
        findViewById(R.id.rl_collage_indicator).setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        // Leaving collage also stops a running collage timer.
        if (mode == 0) {
            collageManager.stopTimer();
        }
    }

    public void setPreviewRatio(String ratio, int flag) {
        setCollageMode(0);
        previewRatio = ratio;
        // Maps the ratio back to a mode: "fs" gives 4, "1x1" gives 3, and anything else gives 2.
        // Collage is reset before the engine reopens with the new ratio.
        IndicatorState.setCurrentIndex("fs".equals(ratio) ? 4 : "1x1".equals(ratio) ? 3 : 2);
        cameraSession.getEngine().reopen();
        mainUi.updatePreviewLayout();
    }

    public String getPreviewRatio() {
        return previewRatio;
    }

    /**
     * The ratio a container of "height width" shows: "fs" when taller than 4:3, "1x1" when square.
     */
    public String getRatioMode(String heightSpaceWidth) {
        String[] parts = heightSpaceWidth.split(" ");
        float h = Float.parseFloat(parts[0]);
        float w = Float.parseFloat(parts[1]);
        // A height within 1px of the width gives "1x1". Otherwise, a ratio above 1.4 gives "fs":
        // 2160 by 1080 is 2.0, so "fs", while 1440 by 1080 is 1.33, so "4x3". The input must be
        // two numbers separated by a space, or parsing throws.
        return Math.abs(h - w) < 1 ? "1x1" : h / w > 1.4f ? "fs" : "4x3";
    }

    public String getVideoRatio(String videoSize) {
        // Any other size, null included, gives "fs".
        return "video_size_vga".equals(videoSize) ? "4x3" : "video_size_1_1".equals(videoSize) ? "1x1" : "fs";
    }

    // ---------- what the engine, session, overlay and layout ask ----------

    public GLRootView getGlRootView() {
        return glRootView;
    }

    public GLRootView getPreview() {
        return glRootView;
    }

    public CameraSession getCameraSession() {
        return cameraSession;
    }

    public GLRender getCameraController() {
        return cameraSession.getRenderer();
    }

    public CameraDirectory getStorageHelper() {
        // Each call builds a new CameraDirectory.
        return new CameraDirectory(this);
    }

    public MainUiLayoutManager getMainUi() {
        return mainUi;
    }

    /**
     * Finds faces in the preview frames (GLRender hands each frame on).
     */
    public FaceDetector getFaceDetector() {
        return faceDetector;
    }

    public MainUiLayoutManager getPreviewManager() {
        return mainUi;
    }

    public LevelSensor getSensorManager() {
        return levelSensor;
    }

    public boolean isVideoMode() {
        // Modes 0 (short video) and 1 (video) record instead of taking photos.
        int index = IndicatorState.getCurrentIndex();
        return index == 0 || index == 1;
    }

    public boolean isRecordingVideo() {
        return recordingVideo;
    }

    public boolean isRecording() {
        return recordingVideo;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    public long getTimerEndMillis() {
        return timerEndMillis;
    }

    public boolean isFocusOverlayHidden() {
        // True while the sticker panel is open or either tilt-shift mode is on.
        return effectPanelOpen || tiltShiftOn || tiltLineShift;
    }

    public boolean isFocusOverlayBlocked() {
        return recordingVideo || capturing;
    }

    public boolean isSmileMode() {
        return smileMode;
    }

    public boolean isBurstMode() {
        return burstMode;
    }

    public boolean needsRenderedCapture() {
        return tiltShiftOn || tiltLineShift;
    }

    public boolean isOverlayCaptureActive() {
        return false;
    }

    public boolean isEffectCaptureActive() {
        return false;
    }

    public boolean isPreviewCapturePending() {
        // True while the collage timer runs.
        return collageManager.isTiming();
    }

    public boolean skipFocusBeforeCapture() {
        // With the front camera, no focus runs before a capture.
        return cameraSession.getRenderer().isFrontCamera();
    }

    public boolean isHdrButtonSelected() {
        return hdrSelected;
    }

    public boolean isPhotoPending() {
        return capturing || timerRunning;
    }

    public boolean isTiltShiftOn() {
        return tiltShiftOn;
    }

    public boolean isTiltLineShift() {
        return tiltLineShift;
    }

    /**
     * Radial (1) or linear (2) tilt-shift frame on the preview, 0 for none.
     */
    public void setTiltShift(int mode) {
        // mode must be 0, 1 or 2, because it indexes TILT_PICTURES. At most one of the two flags
        // is ever true.
        tiltShiftOn = mode == 1;
        tiltLineShift = mode == 2;
        cameraSession.showRoundFocus(tiltShiftOn);
        cameraSession.showLineFocus(tiltLineShift);
        ((ImageButton) findViewById(R.id.ib_tilt_shift)).setImageResource(TILT_PICTURES[mode]);
    }

    public boolean isStickerBankReady() {
        return isVideoMode();
    }

    public boolean isEffectPanelOpen() {
        return effectPanelOpen;
    }

    public boolean isProModeOn() {
        // Mode 5 is manual.
        return IndicatorState.getCurrentIndex() == 5;
    }

    public boolean isProModeVisible() {
        return isProModeOn();
    }

    public boolean isProControlShowing() {
        return proControlShowing;
    }

    // ---------- gestures on the preview ----------

    private class PreviewGestures implements CameraSession.GestureListener {
        @Override
        public void onLongPress() {
            // A long press on the preview toggles the exposure lock.
            cameraSession.toggleAeLock();
        }

        @Override
        public void onTap() {
        }

        /**
         * A tap inside the "shoot" icon of a successful focus takes the photo; elsewhere it
         * focuses there.
         */
        @Override
        public void onTouchRelease(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // focusRight > focusLeft rules out an empty rect. While all four bounds are still 0, a
            // tap at (0, 0) focuses instead of shooting.
            if (x >= focusLeft && x <= focusRight && y >= focusTop && y <= focusBottom && focusRight > focusLeft) {
                onShutter();
            } else {
                cameraSession.focusAt(event);
            }
        }
    }

    private class PreviewSwipes implements CameraSession.SwipeListener {
        @Override
        public void swipeUp() {
            // Both vertical swipes switch the camera.
            switchCamera();
        }

        @Override
        public void swipeDown() {
            switchCamera();
        }

        @Override
        public void dragLeftLong() {
            // Long drags act exactly like short ones.
            dragLeft();
        }

        @Override
        public void dragRightLong() {
            dragRight();
        }

        // The tabs have no bounds of their own: 0..5.
        @Override
        public void dragLeft() {
            // dragLeft moves to the next tab and dragRight to the previous one.
            if (IndicatorState.getCurrentIndex() < 5) {
                indicatorView.scrollNext(false);
            }
        }

        @Override
        public void dragRight() {
            if (IndicatorState.getCurrentIndex() > 0) {
                indicatorView.scrollPrev(false);
            }
        }
    }

    // ---------- level for the overlay ----------

    /**
     * Accelerometer tilt for the level indicator: pitch and roll in degrees.
     */
    public class LevelSensor implements SensorEventListener {
        /**
         * Built in onCreate, after the activity has its base context, so getSystemService works in
         * this field initializer.
         */
        private final SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        /**
         * The last accelerometer reading; refresh turns it into pitch and roll only when it is
         * called.
         */
        private final float[] gravity = new float[3];

        void start() {
            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }

        void stop() {
            manager.unregisterListener(this);
        }

        public void refresh() {
            double g = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);
            // A zero vector, as before the first reading, leaves the previous angles unchanged.
            if (g > 0) {
                // Lying flat and face up, (0, 0, g) gives pitch 0 and roll 0. Upright in portrait,
                // (0, g, 0) gives a pitch of -90.
                pitch = Math.toDegrees(Math.asin(-gravity[1] / g));
                roll = Math.toDegrees(Math.atan2(gravity[0], gravity[2]));
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only the first three values are copied.
            System.arraycopy(event.values, 0, gravity, 0, 3);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    // ---------- local broadcasts ----------

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // Every action handled in LocalReceiver must be added to this filter, or it is never
        // delivered.
        for (String action : new String[]{"cancel_collage_mode", "show_review_picture", "restart_main_activity",
                "click_indicator_btn", "update_hdr_state", "is_not_support_flash", "end_record_video",
                "start_sleep_timer", "stop_sleep_timer", "face_detector_failed", "update_takephoto_btn_state",
                "show_rewarded_video_ad", "show_online_sticker", "camera_sticker_buy_1", "show_prime_view"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Finishes the activity once the sleep delay passes without a stop.
     */
    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts registered through LocalBroadcastManager arrive on the main thread, so
            // views and fields are touched directly here.
            switch (intent.getAction()) {
                case "cancel_collage_mode":
                    // Cancelling collage switches the preview to "1x1", which is mode 3.
                    setPreviewRatio("1x1", 0);
                    break;
                case "show_review_picture":
                    if (lastPicturePath != null) {
                        showReviewPicture(lastPicturePath);
                    }
                    break;
                case "restart_main_activity":
                    recreate();
                    break;
                case "click_indicator_btn":
                    // Re-applies the current mode: any recording stops, collage resets and the
                    // engine reopens.
                    onModeSelected(IndicatorState.getCurrentIndex());
                    break;
                case "update_hdr_state":
                    findViewById(R.id.ib_flash).setEnabled(true);
                    // The stored flash mode is applied again once the button is enabled.
                    setFlashIndex(flashIndex);
                    break;
                case "is_not_support_flash":
                    findViewById(R.id.ib_flash).setEnabled(false);
                    break;
                case "end_record_video":
                    onRecordingEnded();
                    break;
                case "start_sleep_timer":
                    // Any earlier sleep task is removed first, so repeated starts restart the 5 *
                    // 60 * 1000 = 300000 ms instead of stacking up.
                    handler.removeCallbacks(sleepTask);
                    if (prefs.getBoolean(PrefKeys.getSleepModeKey(), false)) {
                        handler.postDelayed(sleepTask, 5 * 60 * 1000L);
                    }
                    break;
                case "stop_sleep_timer":
                    handler.removeCallbacks(sleepTask);
                    break;
                case "update_takephoto_btn_state":
                    // Either prime flag switches the floating shutter's icon.
                    boolean prime = prefs.getBoolean("take_sticker_photo_to_prime", false) || prefs.getBoolean("take_filter_photo_to_prime", false);
                    floatingButton.setImageResource(prime ? R.drawable.ic_prime_record : R.drawable.ic_take_photo);
                    break;
                case "show_prime_view":
                // Both actions open the prime screen.
                case "camera_sticker_buy_1":
                    Intent primeIntent = new Intent(CameraPreviewActivity.this, PrimeActivity.class);
                    startActivity(primeIntent);
                    break;
                case "face_detector_failed":
                    showFadingMessage(getString(R.string.face_recognition_failed_1), 14);
                    break;
                case "show_rewarded_video_ad":
                    showRewardedVideo();
                    break;
                case "show_online_sticker":
                    // The "path" extra must be present, because new File(null) throws.
                    addStickerFrom(new File(intent.getStringExtra("path")));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The recording just stopped: review a short video, else update the thumbnail.
     */
    private void onRecordingEnded() {
        // Without a video path, nothing is shown or scanned.
        final String path = cameraSession.getRenderer().getVideoPath();
        if (path == null) {
            return;
        }
        // The renderer stops right after this broadcast is sent; read the file after it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                getMainUi().getThumbnailView().setLatestFile(file);
                MediaScannerConnection.scanFile(CameraPreviewActivity.this, new String[]{path}, null, null);
                // Short videos, whether started from the record button or recorded in mode 0, open
                // the video review. The flag is reset so a later normal video does not.
                if (CameraApplication.shortVideoMode || IndicatorState.getCurrentIndex() == 0) {
                    CameraApplication.shortVideoMode = false;
                    Intent intent = new Intent(CameraPreviewActivity.this, ShowVideoActivity.class);
                    intent.putExtra("saved_media_file", path);
                    // The elapsed time is passed as int milliseconds.
                    intent.putExtra("video_time", (int) cameraSession.getElapsedMillis());
                    startActivity(intent);
                }
            }
        });
    }

    // ---------- effect and sticker panels ----------

    /**
     * Installs the bundled effects, then lets ib_sticker open the panel on sticker_list, with the
     * tab bar on sticker_tab_list, at the tab last chosen (0 downloaded, 1 bundled, 2 prime, 3 new,
     * 4 summer, 5 glasses, 6 scenes, 7 frames, 8 stickers; 9 emojis and 10 other are sticker packs).
     */
    private void wireEffectPanels() {
        // The registries are filled and the bundled effects copied before any tab adapter can read
        // them.
        EffectRegistry.initEffects();
        EffectRegistry.initBeauties();
        EffectLoader.copyDefaultEffects(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.sticker_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final RecyclerView tabs = (RecyclerView) findViewById(R.id.sticker_tab_list);
        tabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final StickerTabAdapter tabAdapter = new StickerTabAdapter(this);
        tabAdapter.setOnItemClickListener(new StickerTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String path) {
                // A tab without a path switches catalogs; one with a path adds that file or folder
                // as a sticker.
                if (path == null) {
                    showEffectTab(position);
                } else {
                    addStickerFrom(new File(path));
                }
            }
        });
        tabs.setAdapter(tabAdapter);
        findViewById(R.id.ib_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View panel = findViewById(R.id.sticker_list);
                // effectPanelOpen flips with each press, and the tab bar follows the list's
                // visibility.
                effectPanelOpen = panel.getVisibility() != View.VISIBLE;
                panel.setVisibility(effectPanelOpen ? View.VISIBLE : View.GONE);
                tabs.setVisibility(panel.getVisibility());
                if (effectPanelOpen) {
                    // Opening picks the saved tab, default 1 (bundled).
                    tabAdapter.setSelectedIndex(prefs.getInt("sticker_tab_click_index", 1));
                    showEffectTab(tabAdapter.selectedIndex);
                } else {
                    // Closing the panel drops any downloads the tabs have queued.
                    tabAdapter.clearPendingDownloads();
                }
            }
        });
    }

    /**
     * Puts the tab's catalog on sticker_list; a picked item goes onto the preview.
     */
    public RecyclerView.Adapter showEffectTab(int tab) {
        RecyclerView.Adapter adapter;
        switch (tab) {
            case 0:
                // The list starts with "manage", followed by the entries of the downloaded folder;
                // a missing folder gives only "manage".
                ArrayList<String> names = new ArrayList<>();
                names.add("manage");
                String[] downloaded = new File(EffectPaths.getOnlineEffectDir()).list();
                if (downloaded != null) {
                    names.addAll(Arrays.asList(downloaded));
                }
                OnlineEffectAdapter4 mine = new OnlineEffectAdapter4(this, names);
                mine.setOnEffectChangeListener(new OnlineEffectAdapter4.OnEffectChangeListener() {
                    @Override
                    public void onEffectSelected(StickerItem item) {
                        onEffectPicked(item);
                    }
                });
                adapter = mine;
                break;
            case 2:
                OnlineEffectAdapter2 prime = new OnlineEffectAdapter2(this);
                prime.setEffectUrls(ResourceUpdater.primeCnUrls, ResourceUpdater.primeUsUrls);
                prime.setOnEffectChangeListener(new OnlineEffectAdapter2.OnEffectChangeListener() {
                    @Override
                    public void onEffectChange(StickerItem item) {
                        onEffectPicked(item);
                    }
                });
                adapter = prime;
                break;
            case 3:
                EffectAdapter2 fresh = new EffectAdapter2(this);
                fresh.setData(ResourceUpdater.newCnUrls, ResourceUpdater.newUsUrls, ResourceUpdater.newCnUrls, ResourceUpdater.newUsUrls);
                fresh.setOnEffectChangeListener(new EffectAdapter2.OnEffectChangeListener() {
                    @Override
                    public void onEffectSelected(StickerItem item) {
                        onEffectPicked(item);
                    }
                });
                adapter = fresh;
                break;
            case 4:
                EffectAdapter3 summer = new EffectAdapter3(this);
                summer.setUrls(ResourceUpdater.summerCnUrls, ResourceUpdater.summerUsUrls);
                summer.setOnEffectChangeListener(new EffectAdapter3.OnEffectChangeListener() {
                    @Override
                    public void onEffectChanged(StickerItem item) {
                        onEffectPicked(item);
                    }
                });
                adapter = summer;
                break;
            case 5:
                OnlineEffectAdapter glasses = new OnlineEffectAdapter(this);
                glasses.setEffectUrls(ResourceUpdater.glassesCnUrls, ResourceUpdater.glassesUsUrls);
                glasses.setOnEffectChangeListener(new OnlineEffectAdapter.OnEffectChangeListener() {
                    @Override
                    public void onEffectSelected(StickerItem item) {
                        onEffectPicked(item);
                    }
                });
                adapter = glasses;
                break;
            case 6:
                OnlineEffectAdapter3 scenes = new OnlineEffectAdapter3(this);
                scenes.setUrls(ResourceUpdater.scenesCnUrls, ResourceUpdater.scenesUsUrls);
                scenes.setOnEffectChangeListener(new OnlineEffectAdapter3.OnEffectChangeListener() {
                    @Override
                    public void onEffectChanged(StickerItem item) {
                        onEffectPicked(item);
                    }
                });
                adapter = scenes;
                break;
            case 7:
                EffectAdapter frames = new EffectAdapter(this);
                frames.setUrls(ResourceUpdater.frameCnUrls, ResourceUpdater.frameUsUrls);
                frames.setOnEffectChangeListener(new EffectAdapter.OnEffectChangeListener() {
                    @Override
                    public void onEffectChanged(StickerItem item) {
                        onEffectPicked(item);
                    }
                });
                adapter = frames;
                break;
            case 8:
                DownloadStickerAdapter stickers = new DownloadStickerAdapter(this);
                stickers.setOnEffectChangeListener(new DownloadStickerAdapter.OnEffectChangeListener() {
                    @Override
                    public void onEffectChanged(StickerItem item) {
                        onEffectPicked(item);
                    }
                });
                adapter = stickers;
                break;
            default:
                // Tabs 1, 9, 10 and any unknown index show the bundled list, whose picks load from
                // the local effect folder by category.
                EffectAdapter4 bundled = new EffectAdapter4(this, EffectRegistry.effects);
                bundled.setOnEffectChangeListener(new EffectAdapter4.OnEffectChangeListener() {
                    @Override
                    public void onEffectSelected(EffectRegistry.EffectItem item) {
                        addStickerFrom(new File(EffectPaths.getLocalEffectDir(), item.category));
                    }
                });
                adapter = bundled;
                break;
        }
        // The tab is saved even when it fell to the default case, so the panel reopens on it.
        prefs.edit().putInt("sticker_tab_click_index", tab).apply();
        ((RecyclerView) findViewById(R.id.sticker_list)).setAdapter(adapter);
        return adapter;
    }

    /**
     * An effect picked in a catalog: its folder's picture goes onto the preview; none (the
     * scenes' first row) clears the preview.
     */
    private void onEffectPicked(StickerItem item) {
        if (item == null) {
            ((StickerView) findViewById(R.id.sticker_view)).clearStickers();
        } else {
            // The item's zipPath is searched as a file or folder for its first picture.
            addStickerFrom(new File(item.zipPath));
        }
    }

    /**
     * Adds the first picture found in a file or folder as a sticker on the preview.
     */
    public void addStickerFrom(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                // Sorting by path makes the same picture win on every call.
                Arrays.sort(children);
                for (File child : children) {
                    // Only folders and .png or .jpg files are tried; other files are skipped.
                    if (child.isDirectory() || child.getName().endsWith(".png") || child.getName().endsWith(".jpg")) {
                        addStickerFrom(child);
                        // The check covers the whole bank, so if it already holds stickers, the
                        // loop ends after the first child tried.
                        if (getStickerView().getBank().size() > 0) {
                            return;
                        }
                    }
                }
            }
        } else {
            // A file that does not decode adds nothing, and the search goes on.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                getStickerView().addSticker(bitmap);
            }
        }
    }

    public StickerView getStickerView() {
        return (StickerView) findViewById(R.id.sticker_view);
    }

    /**
     * The rewarded video a locked catalog item asked for; on reward the item's unlock_ pref is
     * set and the panel refreshed. Without a loaded video the user is told so.
     */
    private void showRewardedVideo() {
        String name = null;
        // Later names in this list win: with both rewardFrameName and rewardSceneName set,
        // rewardSceneName is used.
        for (String key : new String[]{rewardFrameName, rewardedItemKey, rewardedStickerName, rewardedStickerKey, rewardSceneName, rewardStickerName}) {
            if (key != null) {
                name = key;
            }
        }
        // All names are cleared before the ad is requested, so one reward unlocks one item.
        rewardFrameName = rewardedItemKey = rewardedStickerName = rewardedStickerKey = rewardSceneName = rewardStickerName = null;
        final String item = name;
        AdBean ad = AdManager.getInstance(this).getRewardAd(this, new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Sets "unlock_" plus the name, then redraws the catalog that is showing.
                prefs.edit().putBoolean("unlock_" + item, true).apply();
                RecyclerView.Adapter adapter = ((RecyclerView) findViewById(R.id.sticker_list)).getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        Object video = ad == null ? null : ad.getAd();
        // The ad shows only when a name was found and the ad object is a loaded RewardedVideoAd;
        // every other case shows the no-video message.
        if (item != null && video instanceof RewardedVideoAd && ((RewardedVideoAd) video).isLoaded()) {
            ((RewardedVideoAd) video).show();
        } else {
            showFadingMessage(getString(R.string.no_rewarded_video), 14);
        }
    }

    public CameraEngine getEngine() {
        return cameraSession.getEngine();
    }
}
