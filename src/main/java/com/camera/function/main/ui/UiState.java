/*
 * Holds one flag for whether focus and exposure are locked.
 */
package com.camera.function.main.ui;

/**
 * Focus and exposure lock of the preview; the overlay draws no focus ring while locked.
 */
public class UiState {
    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
