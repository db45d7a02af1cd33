package com.camera.function.main.audio;

import android.media.AudioManager;

public class FocusCallback implements AudioFocusManager.FocusListener {
    private DuckingMediaPlayer player;

    FocusCallback(DuckingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onFocusChanged(int focusChange) {
        // GAIN starts playback, and either loss pauses only a playing player. Ducking is ignored,
        // so playback continues.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                player.startPlayback();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                player.pauseIfPlaying(player.isPlaying());
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                player.pauseIfPlaying(player.isPlaying());
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }
}
