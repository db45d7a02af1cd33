// Stand-in for ExoPlayer's ParsableByteArray (library not served): reads values from a byte array at a position.
package com.google.android.exoplayer2.util;

public final class ParsableByteArray {
    private byte[] data = new byte[0];
    private int position;
    private int limit;

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) throw new IllegalArgumentException("position " + position);
        this.position = position;
    }

    public int readLittleEndianInt() {
        int value = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8
                | (data[position + 2] & 0xFF) << 16 | (data[position + 3] & 0xFF) << 24;
        position += 4;
        return value;
    }
}
