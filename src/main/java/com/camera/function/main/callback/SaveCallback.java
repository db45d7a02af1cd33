/*
 * A single callback that a save calls once, when it finishes.
 */
package com.camera.function.main.callback;

/**
 * Result of a file save: null when the file was written, else the failure.
 */
public interface SaveCallback {
    void onComplete(Exception e);
}
