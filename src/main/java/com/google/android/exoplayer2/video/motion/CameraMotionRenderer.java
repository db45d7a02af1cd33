/*
 * Reads camera-motion samples up to a set time ahead of playback and turns each 16-byte sample
 * into three floats. It passes them to the listener set through handleMessage, with timestamps
 * shifted back by the stream offset. A position reset or disabling clears the read-ahead mark and
 * tells the listener to reset, so samples are read again from the new position.
 */
package com.google.android.exoplayer2.video.motion;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;

public class CameraMotionRenderer extends BaseRenderer {

    private final DecoderInputBuffer buffer;
    private final ParsableByteArray scratch;
    private final FormatHolder formatHolder;
    /**
     * Timestamp of the last sample read, used only to bound the read-ahead loop; resetState sets
     * it back to zero.
     */
    private long lastTimestampUs;
    private CameraMotionListener listener;
    /**
     * Offset taken from onStreamChanged and subtracted from each sample time before it reaches the
     * listener.
     */
    private long offsetUs;

    public CameraMotionRenderer() {
        super(5);
        this.formatHolder = new FormatHolder();
        this.buffer = new DecoderInputBuffer(1);
        this.scratch = new ParsableByteArray();
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == 7) {
            this.listener = (CameraMotionListener)message;
        } else {
            super.handleMessage(messageType, message);
        }
    }

    @Override
    protected void onStreamChanged(Format[] formats, long offsetUs) {
        this.offsetUs = offsetUs;
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) {
        this.resetState();
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Read samples up to 100 ms ahead of the playback position.
        while(!this.hasReadStreamToEnd() && this.lastTimestampUs < 100000L + positionUs) {
            this.buffer.clear();
            // Returning rather than breaking leaves the loop for the next render call to resume
            // once more data is read.
            if (this.readSource(this.formatHolder, this.buffer, false) != -4 || this.buffer.isEndOfStream()) {
                return;
            }

            // Flipping sets position and limit around the bytes just written, which parseVector's
            // size check and array bounds depend on.
            this.buffer.flip();
            // Updated even when no listener is set, so the loop still advances through the stream.
            this.lastTimestampUs = this.buffer.timeUs;
            if (this.listener != null) {
                float[] rotation = this.parseVector(this.buffer.data);
                if (rotation != null) {
                    // For example a sample at 1,500,000 µs with an offset of 1,000,000 µs is
                    // reported at 500,000 µs.
                    Util.castNonNull(this.listener).onCameraMotion(this.lastTimestampUs - this.offsetUs, rotation);
                }
            }
        }

    }

    @Override
    protected void onDisabled() {
        this.resetState();
    }

    @Override
    public int supportsFormat(Format format) {
        return "application/x-camera-motion".equals(format.sampleMimeType) ? 4 : 0;
    }

    @Override
    public boolean isEnded() {
        return this.hasReadStreamToEnd();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    private float[] parseVector(ByteBuffer data) {
        // Only a payload of exactly 16 bytes is parsed: four skipped bytes plus three 4-byte
        // floats; any other size drops the sample.
        if (data.remaining() != 16) {
            return null;
        } else {
            // The backing array is read directly, so the start position must add arrayOffset to
            // land on the buffer's first byte.
            this.scratch.reset(data.array(), data.limit());
            // Skip the first 4 bytes, then read three floats.
            this.scratch.setPosition(data.arrayOffset() + 4);
            float[] result = new float[3];

            for(int i = 0; i < 3; result[i++] = Float.intBitsToFloat(this.scratch.readLittleEndianInt())) {
            }

            return result;
        }
    }

    private void resetState() {
        this.lastTimestampUs = 0L;
        if (this.listener != null) {
            this.listener.onCameraMotionReset();
        }

    }
}
