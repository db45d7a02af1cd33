/*
 * Listens to the device orientation sensor and buckets each reported angle into one of four codes,
 * which callers read through getOrientation. start and stop toggle the underlying listener only
 * when the enabled state actually changes. Portrait-only mode pins the code at 1 whatever the
 * sensor reports.
 */
package com.camera.function.main.vision;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationTracker {
    private OrientationCallback callback;
    private DeviceOrientationListener listener;
    private boolean portraitOnly;
    private boolean enabled;
    /**
     * Code 1 is the bucket around 0 degrees, the device's natural orientation, and start restores
     * it each time.
     */
    private int orientation = 1;

    public OrientationTracker(Context context, boolean portraitOnly) {
        this.portraitOnly = portraitOnly;
        listener = new DeviceOrientationListener(context);
        enabled = false;
    }

    public void start() {
        if (!enabled) {
            enabled = true;
            orientation = 1;
            listener.enable();
        }
    }

    public void stop() {
        if (enabled) {
            enabled = false;
            listener.disable();
        }
    }

    public int getOrientation() {
        if (portraitOnly) {
            // This overwrites the stored code as well as the returned value.
            orientation = 1;
        }
        return orientation;
    }


    public interface OrientationCallback {
        /**
         * called on orientation changes
         *
         * @param value orientation in degrees as reported by OrientationEventListener
         */
        void onRotation(int value);
    }

    /**
     * based on OrientationEventListener
     */
    class DeviceOrientationListener extends OrientationEventListener {

        public DeviceOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // determine our orientation based on sensor response
            if ((orientation >= 0 && orientation <= 45) || (orientation >= (315) && orientation < 360)) {
                OrientationTracker.this.orientation = 1;
            } else if (orientation >= (45) && orientation <= (135)) {
                OrientationTracker.this.orientation = 2;
            } else if (orientation >= (135) && orientation <= (225)) {
                OrientationTracker.this.orientation = 3;
            } else {
                OrientationTracker.this.orientation = 0;
            }

            if (callback != null) {
                // The callback receives the raw degrees, not the bucket code.
                callback.onRotation(orientation);
            }
        }
    }
}
