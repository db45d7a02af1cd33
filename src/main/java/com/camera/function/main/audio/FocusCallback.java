package com.camera.function.main.audio;

import android.media.AudioManager;

public class FocusCallback implements AudioFocusManager.FocusListener {
    private DuckingMediaPlayer player;
    private boolean resumeOnGain;

    FocusCallback(DuckingMediaPlayer player) {
        this.player = player;
    }

    /** The player asked to start without focus; the GAIN its request brings starts it. */
    void startWhenGranted() {
        resumeOnGain = true;
    }

    @Override
    public void onFocusChanged(int focusChange) {
        // GAIN starts playback only for a player that asked to start, or that a transient loss
        // paused, and either loss pauses only a playing player. Ducking is ignored, so playback continues.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (resumeOnGain) {
                    resumeOnGain = false;
                    player.startPlayback();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                resumeOnGain = false;
                player.pauseIfPlaying(player.isPlaying());
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                resumeOnGain = player.isPlaying();
                player.pauseIfPlaying(player.isPlaying());
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }
}
