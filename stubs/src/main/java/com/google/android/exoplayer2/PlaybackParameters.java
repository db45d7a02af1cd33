// Stand-in for ExoPlayer's PlaybackParameters (library not served): the playback speed handed to MediaPlayer.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
