/*
 * Wraps MediaPlayer so playback starts only while AudioFocusManager reports focus. Without focus,
 * start marks its FocusCallback to start on GAIN and requests focus, and the GAIN notification
 * calls startPlayback, which re-enters start now that focus is held.
 */
package com.camera.function.main.audio;

import android.media.MediaPlayer;

public class DuckingMediaPlayer extends MediaPlayer {

    private AudioFocusManager focusManager;
    private FocusCallback focusCallback = new FocusCallback(this);

    public DuckingMediaPlayer() {
        focusManager = AudioFocusManager.getInstance().addListener(focusCallback);
    }

    protected void startPlayback() {
        start();
    }

    protected void onStarted() {}

    protected void onReleased() {}

    protected void pauseIfPlaying(boolean isPlaying) {
        if (isPlaying) {
            pause();
        }
    }

    @Override
    public void release() {
        // Unregistered before releasing so no focus change reaches a released player.
        focusManager.removeListener(focusCallback);

        super.release();

        onReleased();
    }

    @Override
    public void start() {
        if (focusManager.hasFocus()) {
            super.start();
            onStarted();
        } else {
            focusCallback.startWhenGranted();
            focusManager.requestFocus();
        }
    }
}
