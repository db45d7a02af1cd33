// Stand-in for ExoPlayer's ExoPlaybackException (library not served): a playback error reported to the listeners.
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * No type field or getSourceException here, unlike ExoPlayer.
 */
public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
