/*
 * Collects a fixed number of camera frames and stitches them into one square collage, which it
 * saves to a new file and shows as the latest thumbnail. setCollageMode picks the layout and how
 * many frames it needs. startTimer schedules periodic captures that run on the preview's event
 * queue and pass each processed frame to addBitmap. addBitmap stores frames until the last one
 * arrives, then calls the compose method for the mode, clears its state and saves the result. The
 * frame list, mode and timing flag are shared by these paths, and reset or stopTimer ends a
 * sequence.
 */
package com.camera.function.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;

import com.camera.function.main.callback.SaveCallback;
import com.camera.function.main.ui.module.CollageIndicatorView;
import com.camera.function.main.util.BitmapUtil;
import com.camera.function.main.util.StateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CollageManager {
    private CameraPreviewActivity activity;
    private CollageIndicatorView indicator;
    /**
     * Layout selector: 1 two columns, 2 two rows, 3 a 2x2 grid, 4 three columns, 5 three rows, 6 a
     * 3x3 grid; the initial 0 matches no layout, so addBitmap composes nothing for it.
     */
    private int collageMode = 0;// 合影模式
    /**
     * Frames needed before composing; setCollageMode sets it, and it stays 0 until a mode from 1
     * to 6 is chosen.
     */
    private int photoCount = 0;
    /**
     * Frames in capture order; a frame's index decides which cell or strip it fills in the
     * collage.
     */
    private List<Bitmap> bitmaps;// 保持合影的bitmap

    /**
     * Set to 1 while a capture task is scheduled and 0 otherwise; it is volatile because the
     * preview's event queue reads it through addBitmap as well as the calling thread.
     */
    private volatile int timing = 0;// 定时器
    /**
     * A single Timer serves every startTimer call; only its tasks are cancelled, so it can
     * schedule again.
     */
    private final Timer timer = new Timer();
    private TimerTask captureTask;

    /**
     * Set just before each save and read by the save callback to find the picture to review.
     */
    private File outputFile = null;

    public CollageManager(CameraPreviewActivity activity, CollageIndicatorView
            indicator) {
        this.activity = activity;
        this.indicator = indicator;
        bitmaps = new ArrayList<Bitmap>();
    }

    /**
     * Builds an h-by-h square from two vertical strips h/2 wide, cut from the horizontal center of
     * each frame, using the first frame's size for both. For 1080x1920 frames each strip starts at
     * x=(1080-960)/2=60, and the second strip is drawn at x=960 of the 1920x1920 result. The
     * temporary crops are recycled after drawing; the source frames are not.
     */
    private Bitmap composeTwoColumns(List<Bitmap> bmps) {
        int width = bmps.get(0).getWidth();
        int height = bmps.get(0).getHeight();
        Bitmap destBmp = Bitmap.createBitmap(height, height, Bitmap
                .Config.ARGB_8888);
        Bitmap bmp1 = bmps.get(0);
        Bitmap tmp_bmp1 = Bitmap.createBitmap(bmp1, (width - height / 2) / 2, 0,
                                              height / 2, height);
        Bitmap bmp2 = bmps.get(1);
        Bitmap tmp_bmp2 = Bitmap.createBitmap(bmp2, (width - height / 2) / 2, 0,
                                              height / 2, height);
        Canvas canvas = new Canvas(destBmp);
        Paint paint = new Paint();
        canvas.drawBitmap(tmp_bmp1, 0.0f, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp2, height / 2, 0.0f, paint);
        tmp_bmp1.recycle();
        tmp_bmp2.recycle();
        return destBmp;
    }

    /**
     * Builds a w-by-w square from two horizontal strips w/2 tall, cut from the vertical center of
     * each frame. For 1080x1920 frames each strip starts at y=(1920-540)/2=690, and the second is
     * drawn at y=540 of the 1080x1080 result.
     */
    private Bitmap composeTwoRows(List<Bitmap> bmps) {
        int width = bmps.get(0).getWidth();
        int height = bmps.get(0).getHeight();
        Bitmap destBmp = Bitmap.createBitmap(width, width, Bitmap
                .Config.ARGB_8888);
        Bitmap bmp1 = bmps.get(0);
        Bitmap tmp_bmp1 = Bitmap.createBitmap(bmp1, 0, (height - width / 2) / 2,
                                              width, width / 2);
        Bitmap bmp2 = bmps.get(1);
        Bitmap tmp_bmp2 = Bitmap.createBitmap(bmp2, 0, (height - width / 2) / 2,
                                              width, width / 2);
        Canvas canvas = new Canvas(destBmp);
        Paint paint = new Paint();
        canvas.drawBitmap(tmp_bmp1, 0.0f, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp2, 0.0f, width / 2, paint);
        tmp_bmp1.recycle();
        tmp_bmp2.recycle();
        return destBmp;
    }

    /**
     * Cuts a w-by-w square from the vertical center of each of four frames and tiles them 2x2 in
     * list order: top-left, top-right, bottom-left, bottom-right. For 1080x1920 frames the crop
     * starts at y=420 and the result is 2160x2160.
     */
    private Bitmap composeFourGrid(List<Bitmap> bmps) {
        int width = bmps.get(0).getWidth();
        int height = bmps.get(0).getHeight();
        Bitmap destBmp = Bitmap.createBitmap(width * 2, width * 2,
                                             Bitmap.Config.ARGB_8888);
        Bitmap bmp1 = bmps.get(0);
        Bitmap tmp_bmp1 = Bitmap.createBitmap(bmp1, 0, (height - width) / 2,
                                              width, width);
        Bitmap bmp2 = bmps.get(1);
        Bitmap tmp_bmp2 = Bitmap.createBitmap(bmp2, 0, (height - width) / 2,
                                              width, width);

        Bitmap bmp3 = bmps.get(2);
        Bitmap tmp_bmp3 = Bitmap.createBitmap(bmp3, 0, (height - width) / 2,
                                              width, width);

        Bitmap bmp4 = bmps.get(3);
        Bitmap tmp_bmp4 = Bitmap.createBitmap(bmp4, 0, (height - width) / 2,
                                              width, width);
        Canvas canvas = new Canvas(destBmp);
        Paint paint = new Paint();
        canvas.drawBitmap(tmp_bmp1, 0.0f, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp2, width, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp3, 0.0f, width, paint);
        canvas.drawBitmap(tmp_bmp4, width, width, paint);
        tmp_bmp1.recycle();
        tmp_bmp2.recycle();
        tmp_bmp3.recycle();
        tmp_bmp4.recycle();

        return destBmp;
    }

    /**
     * Like the two-column layout, but with three strips h/3 wide; for 1080x1920 frames each strip
     * is 640 wide, cut from x=220, and drawn at x=0, 640 and 1280 of a 1920x1920 square.
     */
    private Bitmap composeThreeColumns(List<Bitmap> bmps) {
        int width = bmps.get(0).getWidth();
        int height = bmps.get(0).getHeight();
        Bitmap destBmp = Bitmap.createBitmap(height, height, Bitmap.Config
                .ARGB_8888);
        Bitmap bmp1 = bmps.get(0);
        Bitmap tmp_bmp1 = Bitmap.createBitmap(bmp1, (width - height / 3) / 2, 0,
                                              height / 3, height);
        Bitmap bmp2 = bmps.get(1);
        Bitmap tmp_bmp2 = Bitmap.createBitmap(bmp2, (width - height / 3) / 2, 0,
                                              height / 3, height);
        Bitmap bmp3 = bmps.get(2);
        Bitmap tmp_bmp3 = Bitmap.createBitmap(bmp3, (width - height / 3) / 2, 0,
                                              height / 3, height);
        Canvas canvas = new Canvas(destBmp);
        Paint paint = new Paint();
        canvas.drawBitmap(tmp_bmp1, 0.0f, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp2, height / 3, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp3, height * 2 / 3, 0.0f, paint);
        tmp_bmp1.recycle();
        tmp_bmp2.recycle();
        tmp_bmp3.recycle();
        return destBmp;
    }

    /**
     * Stacks three horizontal strips w/3 tall from top to bottom; for 1080x1920 frames each is 360
     * tall, cut from y=780, and drawn at y=0, 360 and 720 of a 1080x1080 square.
     */
    private Bitmap composeThreeRows(List<Bitmap> bmps) {
        int width = bmps.get(0).getWidth();
        int height = bmps.get(0).getHeight();
        Bitmap destBmp = Bitmap.createBitmap(width, width, Bitmap
                .Config.ARGB_8888);
        Bitmap bmp1 = bmps.get(0);
        Bitmap tmp_bmp1 = Bitmap.createBitmap(bmp1, 0, (height - width / 3) / 2,
                                              width, width / 3);
        Bitmap bmp2 = bmps.get(1);
        Bitmap tmp_bmp2 = Bitmap.createBitmap(bmp2, 0, (height - width / 3) / 2,
                                              width, width / 3);
        Bitmap bmp3 = bmps.get(2);
        Bitmap tmp_bmp3 = Bitmap.createBitmap(bmp3, 0, (height - width / 3) / 2,
                                              width, width / 3);
        Canvas canvas = new Canvas(destBmp);
        Paint paint = new Paint();
        canvas.drawBitmap(tmp_bmp1, 0.0f, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp2, 0.0f, width / 3, paint);
        canvas.drawBitmap(tmp_bmp3, 0.0f, width * 2 / 3, paint);
        tmp_bmp1.recycle();
        tmp_bmp2.recycle();
        tmp_bmp3.recycle();

        return destBmp;
    }

    /**
     * Lays nine centered w-by-w crops out row by row in a 3x3 grid, so list index i goes to column
     * i%3 and row i/3; 1080-wide frames give a 3240x3240 result.
     */
    private Bitmap composeNineGrid(List<Bitmap> bmps) {
        int width = bmps.get(0).getWidth();
        int height = bmps.get(0).getHeight();
        Bitmap destBmp = Bitmap.createBitmap(width * 3, width * 3,
                                             Bitmap.Config.ARGB_8888);
        Bitmap bmp1 = bmps.get(0);
        Bitmap tmp_bmp1 = Bitmap.createBitmap(bmp1, 0,
                                              (height - width) / 2, width, width);
        Bitmap bmp2 = bmps.get(1);
        Bitmap tmp_bmp2 = Bitmap.createBitmap(bmp2, 0, (height - width) / 2, width, width);
        Bitmap bmp3 = bmps.get(2);
        Bitmap tmp_bmp3 = Bitmap.createBitmap(bmp3, 0, (height - width) / 2, width, width);
        Bitmap bmp4 = bmps.get(3);
        Bitmap tmp_bmp4 = Bitmap.createBitmap(bmp4, 0, (height - width) / 2, width, width);
        Bitmap bmp5 = bmps.get(4);
        Bitmap tmp_bmp5 = Bitmap.createBitmap(bmp5, 0,
                                              (height - width) / 2, width, width);
        Bitmap bmp6 = bmps.get(5);
        Bitmap tmp_bmp6 = Bitmap.createBitmap(bmp6, 0,
                                              (height - width) / 2, width, width);

        Bitmap bmp7 = bmps.get(6);
        Bitmap tmp_bmp7 = Bitmap.createBitmap(bmp7, 0,
                                              (height - width) / 2, width, width);

        Bitmap bmp8 = bmps.get(7);
        Bitmap tmp_bmp8 = Bitmap.createBitmap(bmp8, 0,
                                              (height - width) / 2, width, width);

        Bitmap bmp9 = bmps.get(8);
        Bitmap tmp_bmp9 = Bitmap.createBitmap(bmp9, 0,
                                              (height - width) / 2, width, width);

        Canvas canvas = new Canvas(destBmp);
        Paint paint = new Paint();


        canvas.drawBitmap(tmp_bmp1, 0.0f, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp2, width, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp3, width * 2, 0.0f, paint);
        canvas.drawBitmap(tmp_bmp4, 0.0f, width, paint);
        canvas.drawBitmap(tmp_bmp5, width, width, paint);
        canvas.drawBitmap(tmp_bmp6, width * 2, width, paint);
        canvas.drawBitmap(tmp_bmp7, 0.0f, width * 2, paint);
        canvas.drawBitmap(tmp_bmp8, width, width * 2, paint);
        canvas.drawBitmap(tmp_bmp9, width * 2, width * 2, paint);

        tmp_bmp1.recycle();
        tmp_bmp2.recycle();
        tmp_bmp3.recycle();
        tmp_bmp4.recycle();
        tmp_bmp5.recycle();
        tmp_bmp6.recycle();
        tmp_bmp7.recycle();
        tmp_bmp8.recycle();
        tmp_bmp9.recycle();

        return destBmp;
    }


    /**
     * Drops collected frames, stops any running timer and redraws the indicator for the current
     * mode; photoCount stays as it was.
     */
    public void refresh() {
        reset();
        indicator.setCollageFlag(collageMode);
    }

    /**
     * @param mode
     * @brief 设置合影模式
     */
    public void setCollageMode(int mode) {
        // Choosing the mode already set returns early and keeps the frames already collected.
        if (collageMode == mode) {
            return;
        }

        collageMode = mode;
        // A new mode discards frames gathered for the previous layout and stops the timer, because
        // the frame count and crop shape change.
        reset();
        // Any value outside 1 to 6 leaves photoCount at its previous value.
        if (collageMode == 1) {
            photoCount = 2;
        } else if (collageMode == 2) {
            photoCount = 2;
        } else if (collageMode == 3) {
            photoCount = 4;
        } else if (collageMode == 4) {
            photoCount = 3;
        } else if (collageMode == 5) {
            photoCount = 3;
        } else if (collageMode == 6) {
            photoCount = 9;
        }

        indicator.setCollageFlag(mode);

    }

    /**
     * Starts periodic capture. Timer.schedule(task, delay, period) takes the first frame after
     * interval milliseconds and one more every interval after that, and it throws
     * IllegalArgumentException unless the period is positive. timing is set before scheduling, so
     * isTiming is already true when the first tick arrives.
     */
    public void startTimer(final long interval) {
        timing = 1;
        class CaptureTask extends TimerTask {
            @Override
            public void run() {
                activity.getPreview().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        activity.getPreview().prepareCapture();
                        Bitmap b = activity.getPreview().captureBitmap();
                        final Bitmap bitmap = activity.getPreview().processBitmap(b);
                        // stopTimer nulls captureTask, so a frame whose capture was queued before
                        // the stop is dropped and not added to a finished or reset collage.
                        if (captureTask != null) {
                            if (interval > 0) {
                                // onTimerCapture runs on the UI thread, and any exception it
                                // throws is ignored, so the frame is still added.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activity.onTimerCapture();
                                        } catch (Exception e) {
                                            // no op
                                        }
                                    }
                                });
                            }
                            // Here addBitmap runs on the preview's event queue, so composing and
                            // saving the last frame also happen there.
                            addBitmap(bitmap);
                        }
                    }
                });
            }
        }
        captureTask = new CaptureTask();
        timer.schedule(captureTask, interval, interval);
    }

    /**
     * @param bmp
     * @brief 往合影的模板中存储bmp
     */
    public void addBitmap(final Bitmap bmp) {
        // Every frame but the last is only stored. With photoCount 4, the calls made at list sizes
        // 0, 1 and 2 store the frame and set the indicator to the list size read when the UI
        // runnable runs; the call at size 3 composes.
        if (bitmaps.size() < photoCount - 1) {
            bitmaps.add(bmp);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator.setIndex(bitmaps.size());
                }
            });
        } else {
            // The timer stops before composing, so no later tick adds a frame to the list being
            // composed.
            if (isTiming()) {
                stopTimer();
            }
            bitmaps.add(bmp);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator.setIndex(0);
                }
            });

            // destBmp stays null for a mode outside 1 to 6; the frames are then cleared and
            // nothing is saved.
            Bitmap destBmp = null;
            if (collageMode == 1) {
                destBmp = composeTwoColumns(bitmaps);
            } else if (collageMode == 2) {
                destBmp = composeTwoRows(bitmaps);
            } else if (collageMode == 3) {
                destBmp = composeFourGrid(bitmaps);
            } else if (collageMode == 4) {
                destBmp = composeThreeColumns(bitmaps);
            } else if (collageMode == 5) {
                destBmp = composeThreeRows(bitmaps);
            } else if (collageMode == 6) {
                destBmp = composeNineGrid(bitmaps);
            }
            // reset runs right after composing so the next sequence starts from an empty list; the
            // composed bitmap is a separate image drawn from the crops.
            reset();
            if (destBmp != null) {
                try {
                    // If creating the output file fails, the method returns without saving or
                    // showing the collage.
                    outputFile = activity.getStorageHelper().createOutputFile(StateUtil.newFileName());
                } catch (IOException e) {
                    return;
                } catch (Exception e) {
                    return;
                }
                SaveCallback callback = new SaveCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        // Only a save that reports no exception leads to the review picture; with
                        // no activity, the request goes out as a local broadcast instead.
                        if (e == null) {
                            if (activity != null) {
                                activity.showReviewPicture(outputFile.getAbsolutePath());
                            } else {
                                LocalBroadcastManager.getInstance(CameraApplication.getContext())
                                                     .sendBroadcast(new Intent("show_review_picture"));
                            }
                        }
                    }
                };
                BitmapUtil.saveBitmap(destBmp, outputFile.getAbsolutePath(), callback);
                activity.getMainUi().getThumbnailView().setLatestFile(outputFile);

                // The thumbnail is scaled to 100 pixels wide; every layout yields a square, so it
                // is about 100x100, e.g. a 2160-wide grid uses the ratio 100/2160.
                float ratio = (float) 100 / destBmp.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                // Tells the activity that a collage was saved, before its capture state is cleared
                // below.
                activity.collageSaved = true;
                Bitmap result = Bitmap.createBitmap(destBmp, 0, 0, destBmp.getWidth(),
                                                    destBmp.getHeight(), matrix, true);
                activity.getMainUi().getThumbnailView()
                        .setThumbnail(outputFile.getAbsolutePath(), result);
                activity.updateCaptureState(false);
            }
        }
    }

    /**
     * @brief 定时合影模式结束后，清空图片，状态还原到未拍照状态
     */
    public void reset() {
        // Clears the frames and stops the timer; it is called on a mode change, on refresh and
        // after each composed collage.
        bitmaps.clear();
        if (isTiming()) {
            stopTimer();
        }
    }


    /**
     * Does nothing unless timing is 1. Cancelling the task stops future ticks, and nulling
     * captureTask makes a capture already queued drop its frame; the shared Timer is kept for the
     * next startTimer.
     */
    public void stopTimer() {
        if (isTiming()) {
            if (captureTask != null) {
                captureTask.cancel();
                captureTask = null;
            }
            timing = 0;
        }
    }

    /**
     * Reads only the timing flag, which startTimer sets and stopTimer clears.
     */
    public boolean isTiming() {
        return (timing == 1);
    }
}
