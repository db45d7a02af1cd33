// Stand-in for ExoPlayer's BaseRenderer (library not served; a renderer engine is not rebuilt here). The stand-in
// SimpleExoPlayer plays through android.media.MediaPlayer and attaches no sample stream to a renderer, so a
// renderer's stream is always at its end: readSource reads nothing and hasReadStreamToEnd is true.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

public abstract class BaseRenderer {
    /** ExoPlayer's C.RESULT_NOTHING_READ. */
    private static final int RESULT_NOTHING_READ = -3;

    /** trackType: ExoPlayer's C.TRACK_TYPE_* of the renderer; nothing here selects tracks by it. */
    public BaseRenderer(int trackType) {
    }

    public void handleMessage(int messageType, Object message) {
    }

    protected void onStreamChanged(Format[] formats, long offsetUs) {
    }

    protected void onPositionReset(long positionUs, boolean joining) {
    }

    protected void onDisabled() {
    }

    public abstract void render(long positionUs, long elapsedRealtimeUs);

    public abstract int supportsFormat(Format format);

    public abstract boolean isEnded();

    public abstract boolean isReady();

    protected final int readSource(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired) {
        return RESULT_NOTHING_READ;
    }

    protected final boolean hasReadStreamToEnd() {
        return true;
    }
}
