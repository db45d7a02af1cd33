/*
 * Set the rate, range and size first; extractFrames then walks the range in equal steps, asks
 * MediaMetadataRetriever for the closest frame at each time, and returns the bitmaps in time
 * order. Frames that fail to decode are skipped, so the list can be shorter than the range
 * suggests. The returned bitmaps belong to the caller.
 */
package com.camera.function.main.gif;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;

/**
 * Takes frames of a video at a fixed rate over a time range, scaled to a given size.
 */
public class GifFrameExtractor {
    /**
     * Defaults to 4 frames per second, which fits GifEncoder's 250 ms per frame.
     */
    private int frameRate = 4;
    private int startMs;
    private int endMs;
    private int width;
    private int height;

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** From startMs to endMs (milliseconds), both ends included. */
    public void setTimeRange(int startMs, int endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    /** Frames are scaled to this size; 0 keeps the video's own size. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ArrayList<Bitmap> extractFrames(String videoPath) {
        ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Integer milliseconds: 4 per second gives 250 ms, so a range from 0 to 1000 ms yields
            // frames at 0, 250, 500, 750 and 1000. A rate of 0 or less is treated as 1.
            long stepMs = 1000L / Math.max(1, frameRate);
            for (long t = startMs; t <= endMs; t += stepMs) {
                // getFrameAtTime takes microseconds, hence the factor of 1000.
                Bitmap frame = retriever.getFrameAtTime(t * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    continue;
                }
                if (width > 0 && height > 0 && (frame.getWidth() != width || frame.getHeight() != height)) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                    // Only the decoded original is recycled, and only when scaling made a new
                    // bitmap; otherwise recycling would destroy the frame being kept.
                    if (scaled != frame) {
                        frame.recycle();
                    }
                    frame = scaled;
                }
                frames.add(frame);
            }
        } finally {
            try {
                // The retriever is released even when setDataSource throws, and any failure of the
                // release itself is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return frames;
    }
}
