// Stand-in for ExoPlayer's DecoderInputBuffer (library not served): one sample's data, time and end-of-stream flag.
package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

public class DecoderInputBuffer {
    private static final int FLAG_END_OF_STREAM = 4;

    private int flags;
    public ByteBuffer data;
    public long timeUs;

    /** bufferReplacementMode: how ExoPlayer grows data; samples are never read into it here. */
    public DecoderInputBuffer(int bufferReplacementMode) {
    }

    public void clear() {
        flags = 0;
        if (data != null) data.clear();
    }

    public final void flip() {
        if (data != null) data.flip();
    }

    public final boolean isEndOfStream() {
        // Always false: nothing here sets the flag, unlike ExoPlayer's stream reads.
        return (flags & FLAG_END_OF_STREAM) != 0;
    }
}
