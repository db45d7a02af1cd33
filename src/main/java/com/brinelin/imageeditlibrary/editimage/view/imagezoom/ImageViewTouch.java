/*
 * Feeds every touch first to a scale detector and, when no pinch is running, to a gesture
 * detector. The detectors' callbacks call the base class's zoom and pan. Pinch, double tap and
 * drag do nothing while scaling is disabled, and drags pan only above scale 1. Single taps and
 * flings always go to their listeners when set.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The zoomable image: pinch and double tap zoom, drag pans when zoomed; flings and single taps go to
 * their listeners.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageFlingListener {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private OnImageFlingListener flingListener;
    private OnSingleTapListener singleTapListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report scrolls,
                // flings and taps for the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scaleEnabled) {
                    // Toggles: zoomed in returns to 1, otherwise zooms to 2 about the tapped
                    // point, over 200 ms.
                    zoomTo(getScale() > 1f ? 1f : 2f, e.getX(), e.getY(), 200);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 the image is fitted, so there is nothing to pan.
                if (scaleEnabled && getScale() > 1f) {
                    // The detector reports old minus new position, hence the sign flip, so the
                    // image follows the finger.
                    postTranslate(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (flingListener != null) {
                    flingListener.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scaleEnabled) {
                    // Each factor is relative to the previous callback, so applying them in turn
                    // follows the pinch; postScale clamps the result.
                    postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    public void setFlingListener(OnImageFlingListener listener) {
        flingListener = listener;
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch runs the gesture detector gets nothing, so the fingers' movement is not
        // also read as a drag or fling.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the touch so both detectors see the whole gesture.
        return true;
    }
}
