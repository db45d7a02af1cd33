/*
 * Draws the camera preview's per-frame overlays onto a Canvas the caller supplies: recording and
 * short-video timers (through the activity's views), focus circle and ring animations, a smile
 * hint, a 3x3 grid, the self-timer countdown, face frames and a level indicator. draw() is the
 * entry point and calls the helpers in a fixed order. Each helper reads its state from the
 * activity, its CameraSession, static CameraApplication flags and the default SharedPreferences.
 * All helpers share one Paint, so each sets the color, style and size it needs, and the stroking
 * helpers switch back to FILL afterwards. startFocusAnimation arms the centred ring, reset disarms
 * it, and release drops the activity reference, after which draw() would dereference null.
 */
package com.camera.function.main.ui;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.camera.function.main.engine.CameraEngine;
import com.camera.function.main.glessential.CameraSession;
import com.camera.function.main.indicator.IndicatorState;
import com.camera.function.main.util.ShareGuard;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.galaxys.camera4k.R;

public class PreviewOverlayRenderer {
    /**
     * Reused for every detected face so no RectF is allocated per frame; each face's rectangle is
     * copied in and then mapped in place.
     */
    private final RectF faceRect = new RectF();
    /**
     * Replaced in the constructor by the full bounds of faceBitmap, so the whole outline image is
     * scaled into each face rectangle.
     */
    private Rect faceSrcRect = new Rect();
    // Smile icon
    private android.graphics.Bitmap smileBitmap;
    // Video timer state
    private long countdownMillis = 10000L;
    /**
     * Wall-clock time of the last countdown tick. The initial 0 makes the first frame of a short
     * video tick at once.
     */
    private long lastTickMillis = 0L;
    private android.graphics.Bitmap faceBitmap; // cached face outline bitmap
    private android.graphics.Bitmap focusBitmap; // icon drawn inside a successful focus circle
    /**
     * Bound to the Looper of the thread that constructs the renderer; resetFocusRunnable is posted
     * to it from drawFocusCircle.
     */
    private Handler handler = new Handler();
    /**
     * Zeroes the static focus bounds that drawFocusCircle publishes when a focus succeeds. Running
     * it more than once is harmless because it only writes zeros.
     */
    private Runnable resetFocusRunnable = new Runnable() {
        @Override
        public void run() {
            CameraPreviewActivity.focusLeft=0;
            CameraPreviewActivity.focusTop=0;
            CameraPreviewActivity.focusRight=0;
            CameraPreviewActivity. focusBottom=0;
        }
    };
    public CameraPreviewActivity activity;
    /**
     * Anti-aliased and shared by every draw helper; its color, style, stroke width, text size and
     * alignment carry over between helpers unless a helper sets them.
     */
    private android.graphics.Paint paint;
    /**
     * True while the centred focus ring of drawFocusRing is playing; it is set by
     * startFocusAnimation and cleared after 700 ms or by reset().
     */
    private boolean focusAnimating;
    private long focusStartMillis;
    /**
     * Cached default preferences, read only by drawLevelIndicator; the other helpers fetch the
     * default preferences again on each frame.
     */
    private android.content.SharedPreferences prefs;

    /**
     * Decodes the three overlay bitmaps once. faceSrcRect must be built after faceBitmap is
     * decoded because it takes that bitmap's size.
     */
    public PreviewOverlayRenderer(CameraPreviewActivity activity) {
        this.activity = activity;
        paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        smileBitmap = android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_smile);
        faceBitmap = android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_face_frame);
        faceSrcRect = new android.graphics.Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
        this.prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        focusBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_focus_take_pic);
    }

    /**
     * Splits a second count into hours, minutes and seconds, padding only the minutes and seconds.
     * For example, 3725 s gives 1 h, 2 min, 5 s and yields "1:02:05". Hours are not wrapped, so
     * 90000 s gives "25:00:00".
     */
    private String formatDuration(long seconds) {
        int secs = (int) (seconds % 60);
        long mins = seconds / 60;
        int minsPart = (int) (mins % 60);
        long hours = mins / 60;
        return hours + ":" + String.format(java.util.Locale.getDefault(), "%02d", minsPart) + ":" +
                String.format(java.util.Locale.getDefault(), "%02d", secs);
    }

    /**
     * Handles two cases. While idle (no short video, no recording, no running timer) and with a
     * timer setting other than "0", the setting itself is shown in translucent blue. While the
     * timer runs, the remaining seconds are shown in the primary color. Both use a baseline 50 dp
     * above the vertical centre.
     */
    private void drawCountdown(android.graphics.Canvas canvas) {
        android.content.res.Resources r = activity.getResources();
        float scale = r.getDisplayMetrics().density;
        String countdown = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).getString(PrefKeys.getTimerKey(), "0");
        if (!CameraApplication.shortVideoRecording && !activity.isRecordingVideo() && !activity.isTimerRunning() && !countdown.equals("0")) {
            int colorWithAlpha = 0x801996ff;
            this.paint.setColor(colorWithAlpha);
            this.paint.setTextSize((float) (60 * scale + 0.5f));
            this.paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            int mPaddingTop = 50;

            Rect mBounds = new Rect();
            this.paint.getTextBounds(countdown, 0, countdown.length(), mBounds);
            //text
            canvas.save();
            // Clips to a horizontal band running from the text height plus 10 px above the
            // baseline to 10 px below it, so the text cannot paint outside that band.
            canvas.clipRect(0, canvas.getHeight() / 2 - com.blankj.utilcode.util.SizeUtils.dp2px(mPaddingTop) - mBounds.height() - 10, canvas.getWidth(), canvas.getHeight() / 2 - com.blankj.utilcode.util.SizeUtils.dp2px(mPaddingTop) + 10);
            canvas.drawText(countdown, canvas.getWidth() / 2, canvas.getHeight() / 2 - com.blankj.utilcode.util.SizeUtils.dp2px(mPaddingTop), this.paint);
            canvas.restore();
        }
        if (activity.isTimerRunning()) {
            long currentTime = System.currentTimeMillis();
            // Rounds the remaining time up to whole seconds: 2001 ms gives 3, 1000 ms gives 1, and
            // 1 ms gives 1. Once the end time is reached the result is 0 or less and nothing is
            // drawn.
            final long recordingTime = (activity.getTimerEndMillis() - currentTime + 999) / 1000;
            if (recordingTime > 0) {
                this.paint.setColor(activity.getResources().getColor(R.color.primary_color));
                this.paint.setTextSize((float) (60 * scale + 0.5f));
                this.paint.setTextAlign(android.graphics.Paint.Align.CENTER);

                int mPaddingTop = 50;
                String text = "";
                // Below one minute the bare number is shown, for example "45"; from 60 s on,
                // formatDuration is used, so 75 s shows "0:01:15".
                if (recordingTime < 60) {
                    text = recordingTime + "";
                } else {
                    text = formatDuration(recordingTime);
                }
                Rect mBounds = new Rect();
                this.paint.getTextBounds(text, 0, text.length(), mBounds);
                //text
                canvas.save();
                canvas.clipRect(0, canvas.getHeight() / 2 - com.blankj.utilcode.util.SizeUtils.dp2px(mPaddingTop) - mBounds.height() - 10, canvas.getWidth(), canvas.getHeight() / 2 - com.blankj.utilcode.util.SizeUtils.dp2px(mPaddingTop) + 10);
                canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() / 2 - com.blankj.utilcode.util.SizeUtils.dp2px(mPaddingTop), this.paint);
                canvas.restore();

            }
        }
    }

    /**
     * Shows the smile-mode hint only when smile mode is on, the hint is not hidden, the baby and
     * group mode preferences are 0, no smile capture has happened and the face detector reports no
     * faces.
     */
    private void drawSmileHint(android.graphics.Canvas canvas) {
        int isbaby = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt(PrefKeys.getBabyModeKey(), 0);
        int isgroup = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt(PrefKeys.getGroupModeKey(), 0);
        if (this.activity.isSmileMode() && !CameraApplication.smileHintHidden && isbaby == 0 && isgroup == 0 && !CameraApplication.smileCaptured && this.activity.getFaceDetector().getFaceCount() == 0) {
            android.content.res.Resources r = activity.getResources();
            float scale = r.getDisplayMetrics().density;
            paint.setTextSize((15 - 2) * scale + 0.5f);
            paint.setColor(Color.WHITE);
            String str = this.activity.getResources().getString(R.string.face_recognition_failed_1);
            Rect mBounds = new Rect();
            paint.getTextBounds(str, 0, str.length(), mBounds);
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            //text
            canvas.save();
            // The band starts above the smile icon and ends 10 px below the text baseline. That
            // baseline sits 13 dp above the canvas centre, and the icon is drawn above the text
            // with a 10 px gap.
            canvas.clipRect(0.0f, canvas.getHeight() / 2 - mBounds.height() - smileBitmap.getHeight() - DimenUtil.dpToPx(CameraApplication.getAppContext(), 30 - 17), canvas.getWidth(), canvas.getHeight() / 2 + 10 - DimenUtil.dpToPx(CameraApplication.getAppContext(), 30 - 17));
            canvas.drawText(str, canvas.getWidth() / 2, canvas.getHeight() / 2 - DimenUtil.dpToPx(CameraApplication.getAppContext(), 30 - 17), paint);
            canvas.drawBitmap(smileBitmap, (canvas.getWidth() - smileBitmap.getWidth()) / 2, canvas.getHeight() / 2 - mBounds.height() - smileBitmap.getHeight() - 10 - DimenUtil.dpToPx(CameraApplication.getAppContext(), 30 - 17), paint);
            canvas.restore();
        }
    }


    /**
     * Updates the activity's recording-time views rather than the canvas. While videoTimePaused is
     * set, the last shown time stays in place and the layout stays visible.
     */
    private void drawVideoTime(android.graphics.Canvas canvas) {
        //draw video time
        View videoTimeLayout = activity.findViewById(R.id.ll_video_time);
        if (activity.isRecordingVideo()) {
            CameraSession s = activity.getCameraSession();
            if (!CameraPreviewActivity.videoTimePaused) {
                // Elapsed recording time is truncated to whole seconds before formatting.
                String time = ShareGuard.formatTime(s.getElapsedMillis() / 1000);
                TextView tvVideoTime = (TextView) activity.findViewById(R.id.tv_video_time);
                tvVideoTime.setText(time);
            }

            videoTimeLayout.setVisibility(View.VISIBLE);
        } else {
            videoTimeLayout.setVisibility(View.GONE);
        }
    }

    // Update video timer display and decrement logic
    private void updateVideoTimer(android.graphics.Canvas canvas) {
        // In short-video mode, while starting or recording, the text is updated at most once per
        // 1000 ms of wall-clock time. Frames in between leave it unchanged, so the display steps
        // down from the 10 s start by one second per tick.
        if (CameraApplication.shortVideoMode && (CameraApplication.shortVideoRecording || CameraApplication.shortVideoStarting)){
            View videoTimeLayout = activity.findViewById(R.id.ll_video_time);
            TextView tvVideoTime = (TextView) activity.findViewById(R.id.tv_video_time);
            videoTimeLayout.setVisibility(View.VISIBLE);
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTickMillis > 1000L) {
                tvVideoTime.setText(ShareGuard.formatTime(countdownMillis / 1000));
                lastTickMillis = System.currentTimeMillis();
                countdownMillis -= 1000L;
            }
        } else {
            // Restores the full 10 s so the next short video counts down from the start again.
            countdownMillis = 10000L;
        }
    }

    /**
     * Draws the touch-focus circle from the session's focus state. Nothing is drawn while the
     * state is locked, when no focus is in progress or finished, or before any focus time has
     * elapsed.
     */
    private void drawFocusCircle(android.graphics.Canvas canvas) {
        android.content.res.Resources r = activity.getResources();
        float scale = r.getDisplayMetrics().density;
        // Focus circle expansion animation
        CameraSession s = activity.getCameraSession();
        long expandTime = s.getFocusElapsedMillis();
        // Nothing is drawn while the focus state is locked
        if (s.getState().isLocked()){
            return;
        }
        if (s.isFocusing() || s.isFocusSuccess() || s.isFocusFailed()) {
            if (expandTime > 0) {
                float midRadius = 40 * scale + 0.5f;
                float startRadius = 45 * scale + 0.5f;
                // t is clamped to 1 and then doubled, so the radius runs from 45 dp at 0 ms to 40
                // dp at 250 ms and to 35 dp (-45 + 2*40) from 500 ms on, where it stays.
                float t = expandTime / 500.0f;
                if (t > 1.0f) t = 1.0f;
                t *= 2.0f;
                float radius = startRadius * (1 - t) + midRadius * t;
                if (s.isFocusSuccess()) {
                    this.paint.setColor(activity.getResources().getColor(R.color.focus_success));
                } else if (s.isFocusFailed()) {
                    this.paint.setColor(activity.getResources().getColor(R.color.focus_failed));
                } else {
                    this.paint.setColor(Color.WHITE);
                }

                paint.setStyle(Paint.Style.STROKE); // 设置为描边样式
                paint.setStrokeWidth(2); // 设置边框宽度
                int x;
                int y;
                // The circle is centred on the session's focus area when there is one, otherwise
                // on the canvas centre.
                if (s.hasFocusArea()) {
                    android.util.Pair<Integer, Integer> c = s.getFocusArea();
                    x = c.first;
                    y = c.second;
                } else {
                    x = canvas.getWidth() / 2;
                    y = canvas.getHeight() / 2;
                }

                //circle
                canvas.save();
                // 设置裁剪区域为圆的边界
                canvas.clipRect(x - radius - 10, y - radius - 10, x + radius + 10, y + radius + 10);
                canvas.drawCircle(x, y, radius, this.paint);
                canvas.restore();
                // On a success with the focus-shoot preference on (default true) and no capture
                // running, the icon is drawn inside the circle, inset 20 dp per side. The circle's
                // bounds plus 10 px are then published to the static focus fields.
                if (s.isFocusSuccess() && !activity.isCapturing() && android.preference.PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).getBoolean(PrefKeys.getPhotoFocusShootKey(), true)) {
                    int expensionSize = com.blankj.utilcode.util.SizeUtils.dp2px(20);
                    RectF mBounds = new RectF(x - radius + expensionSize, y - radius + expensionSize, x + radius - expensionSize, y + radius - expensionSize);
                    canvas.drawBitmap(focusBitmap, null, mBounds, paint);
                    CameraPreviewActivity.focusLeft = x - radius - 10;
                    CameraPreviewActivity.focusTop = y - radius - 10;
                    CameraPreviewActivity.focusRight = x + radius + 10;
                    CameraPreviewActivity.focusBottom = y + radius + 10;
                }
                this.paint.setStyle(Paint.Style.FILL); // 设置回默认填充样式

                // A success posts a reset on every frame it is drawn, so several resets may be
                // queued. The delay is 3100 ms when the focus-shoot icon applies and 1100 ms
                // otherwise.
                if (s.isFocusSuccess()) {
                    boolean expension = android.preference.PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).getBoolean(PrefKeys.getPhotoFocusShootKey(), true);
                    long delay = expension && !activity.isCapturing() ? 3100L : 1100L;
                    handler.postDelayed(resetFocusRunnable, delay);
                }
            }
        }
    }

    // Centered focus ring animation started by startFocusAnimation
    private void drawFocusRing(android.graphics.Canvas canvas) {
        if (activity.isFocusOverlayHidden() || activity.isFocusOverlayBlocked())
            return;
        CameraEngine engine = activity.getCameraSession().getEngine();
        android.content.res.Resources r = activity.getResources();
        float scale = r.getDisplayMetrics().density;

        // Requires an engine on the session; without one the ring is skipped but stays armed.
        if (engine != null && this.focusAnimating) {
            long expandTime = System.currentTimeMillis() - this.focusStartMillis;
            if (expandTime <= 700) {
                float centerX = canvas.getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2.0f;
                float midRadius = 40 * scale + 0.5f;
                float startRadius = 45 * scale + 0.5f;
                float t = expandTime / 500.0f;
                if (t > 1.0f) t = 1.0f;
                t *= 2.0f;
                // This uses the same radius curve as drawFocusCircle: 45 dp at start, 40 dp at 250
                // ms, and 35 dp from 500 ms to the end at 700 ms.
                float radius = startRadius * (1 - t) + midRadius * t;
                if (expandTime <= 500L) {
                    this.paint.setColor(Color.WHITE);
                } else {
                    this.paint.setColor(activity.getResources().getColor(R.color.focus_success));
                }

                paint.setStrokeWidth(2); // 设置边框宽度
                this.paint.setStyle(Paint.Style.STROKE);

                //circle
                canvas.save();
                // 设置裁剪区域为圆的边界
                canvas.clipRect(centerX - radius - 10, centerY - radius - 10, centerX + radius + 10,
                        centerY + radius + 10);
                canvas.drawCircle(centerX, centerY, radius, paint);
                canvas.restore();
                this.paint.setStyle(Paint.Style.FILL);
            } else {
                this.focusAnimating = false;
                return;
            }

        }
    }

    /**
     * Only the "preference_grid_3x3" value draws anything; any other stored value, including the
     * default, leaves the canvas untouched.
     */
    private void drawGrid(android.graphics.Canvas canvas) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        String grid = prefs.getString(PrefKeys.getGridKey(), "preference_grid_none");
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Indicator index 3 shifts the horizontal lines unless the preview is 1x1
        if (IndicatorState.getCurrentIndex() == 3) {
            if (grid.equals("preference_grid_3x3")) {
                paint.setColor(0x80ffffff);
                if (activity.getCameraSession().isPreviewRatio("1x1")) {
                    canvas.drawLine(width / 3.0f, 0.0f, width / 3.0f, height, this.paint);
                    canvas.drawLine(width / 3.0f * 2, 0.0f, width / 3.0f * 2, height, this.paint);
                    canvas.drawLine(0.0f, height / 3.0f, width, height / 3.0f, this.paint);
                    canvas.drawLine(0.0f, height / 3.0f * 2, width, height / 3.0f * 2, this.paint);
                } else {
                    canvas.drawLine(width / 3.0f, 0.0f, width / 3.0f, height, this.paint);
                    canvas.drawLine(width / 3.0f * 2, 0.0f, width / 3.0f * 2, height, this.paint);
                    canvas.drawLine(0.0f, height / 3.0f - com.blankj.utilcode.util.SizeUtils.dp2px(50.0f), width, height / 3.0f - com.blankj.utilcode.util.SizeUtils.dp2px(50.0f), this.paint);
                    canvas.drawLine(0.0f, height / 3.0f * 2 - com.blankj.utilcode.util.SizeUtils.dp2px(90.0f), width, height / 3.0f * 2 - com.blankj.utilcode.util.SizeUtils.dp2px(90.0f), this.paint);
                }
            }
        } else {
            if (grid.equals("preference_grid_3x3")) {
                paint.setColor(0x80ffffff);
                canvas.drawLine(width / 3.0f, 0.0f, width / 3.0f, height, this.paint);
                canvas.drawLine(width / 3.0f * 2, 0.0f, width / 3.0f * 2, height, this.paint);
                canvas.drawLine(0.0f, height / 3.0f, width, height / 3.0f, this.paint);
                canvas.drawLine(0.0f, height / 3.0f * 2, width, height / 3.0f * 2, this.paint);
            }
        }

    }

    /**
     * Draws the outline bitmap over each detected face. This is skipped when the session has no
     * face array or smile mode is on.
     */
    private void drawFaces(android.graphics.Canvas canvas) {
        CameraSession s = activity.getCameraSession();
        CameraEngine.Face[] faces = activity.getCameraSession().getFaces();
        if (faces == null) return;
        if (activity.isSmileMode()) {
            return;
        }
        paint.setColor(activity.getResources().getColor(R.color.primary_color));
        this.paint.setStyle(Paint.Style.STROKE);
        for (CameraEngine.Face f : faces) {
            try {
                // Only faces scoring at least 50 are drawn. Each rectangle is mapped through the
                // session's face matrix into canvas coordinates.
                if (f.score >= 50) {
                    faceRect.set(f.faceRect);
                    Matrix m = s.getFaceMatrix();
                    m.mapRect(faceRect);
                    canvas.save();
                    canvas.clipRect(faceRect);
                    canvas.drawBitmap(faceBitmap, faceSrcRect, faceRect, this.paint);
                    canvas.restore();
                }
            } catch (Exception ignored) {
            }
        }
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Refreshes the sensor readings and then reads the activity's pitch and roll. The mark is
     * rotated by the negated roll, with a further 90 degrees taken off in the 90 and 270
     * rotations. It turns blue when the pitch is within 1 degree.
     */
    private void drawLevelIndicator(android.graphics.Canvas canvas) {
        boolean levelEnabled = prefs.getBoolean(PrefKeys.getLevelKey(), false);
        if (levelEnabled && activity != null) {
            android.content.res.Resources r = activity.getResources();
            float scale = r.getDisplayMetrics().density;

            activity.getSensorManager().refresh();
            double pitchDegree = activity.pitch;
            int sizeDp = 50;
            // With density 2, size is 100 px: the circle radius is 50 px, the horizontal arms run
            // from 200 px to 50 px either side of the centre, and the vertical arms run from 100
            // px to 50 px.
            int size = (int) (sizeDp * scale + 0.5f);
            double displayOrielle = -activity.roll;
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == android.view.Surface.ROTATION_90 || rotation == android.view.Surface.ROTATION_270) {
                displayOrielle -= 90.0;
            }

            boolean focused = Math.abs(pitchDegree) <= 1;
            int rectXCoord = canvas.getWidth() / 2;
            int rectYCoord = canvas.getHeight() / 2;
            canvas.save();
            canvas.rotate((float) displayOrielle, rectXCoord, rectYCoord);
            android.graphics.Paint paint = this.paint;
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            // The color changes when the device is level.
            if (focused) {
                paint.setColor(0xff1996ff);
            } else {
                paint.setColor(0xffffffff);
            }
            paint.setStrokeWidth(3);
            if (levelEnabled) {
                canvas.drawLine(rectXCoord - size * 2, rectYCoord, rectXCoord - size / 2, rectYCoord, paint);
                canvas.drawLine(rectXCoord, rectYCoord - size, rectXCoord, rectYCoord - size / 2, paint);
                canvas.drawCircle(rectXCoord, rectYCoord, size / 2, paint);
                canvas.drawLine(rectXCoord + size / 2, rectYCoord, rectXCoord + size * 2, rectYCoord, paint);
                canvas.drawLine(rectXCoord, rectYCoord + size / 2, rectXCoord, rectYCoord + size, paint);
            }
            // Restores full alpha and FILL style so later users of the shared paint start opaque
            // and filled.
            paint.setAlpha(0xff);
            paint.setStyle(android.graphics.Paint.Style.FILL);
            canvas.restore();

        }
    }

    /**
     * Disarms the centred focus ring so no ring is drawn until startFocusAnimation is called
     * again.
     */
    public void reset() {
        focusAnimating = false;
        focusStartMillis = 0L;
    }

    /**
     * Later helpers paint over earlier ones, so faces and the level indicator end up above the
     * grid, countdown and focus marks.
     */
    public void draw(android.graphics.Canvas canvas) {
        drawVideoTime(canvas);
        updateVideoTimer(canvas);
        // The circle and ring are drawn once per frame, only when the overlay is not hidden. The
        // circle handles a running capture itself, and drawFocusRing also checks the blocked flag.
        if (!activity.isFocusOverlayHidden()) {
            drawFocusCircle(canvas);
            drawFocusRing(canvas);
        }
        drawSmileHint(canvas);
        drawGrid(canvas);
        drawCountdown(canvas);
        drawFaces(canvas);
        drawLevelIndicator(canvas);
    }

    /**
     * Calls made while a ring is already playing do not restart it, and a call with false does
     * nothing.
     */
    public void startFocusAnimation(boolean active) {
        if (active && !focusAnimating) {
            focusAnimating = true;
            focusStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * Only the activity reference is dropped. Any resetFocusRunnable still posted stays queued and
     * runs later, writing only static fields.
     */
    public void release() {
        if (null != activity) {
            activity = null;
        }
    }
}
