/*
 * Cycles through a list of bitmaps by posting one Runnable on the view's queue. Each run shows a
 * frame and posts itself again, until the repeat count is reached or the view is detached.
 */
package com.facebook.adx.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view that plays its frames one after another: after the delay, each frame shows for the
 * interval (ms); the sequence runs "repeat" times, or forever while repeat is 0 or less.
 */
public class ImageViewAnimation extends ImageView {
    private final List<Bitmap> frames = new ArrayList<>();
    private int interval = 100;
    private int repeat = 0;
    private int delay = 0;
    private int frame;
    private int rounds;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public ImageViewAnimation(Context context) {
        super(context);
    }

    public ImageViewAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addImage(Bitmap bitmap) {
        frames.add(bitmap);
        // The first frame added is shown at once, so the view is not empty before the animation
        // starts.
        if (frames.size() == 1) setImageBitmap(bitmap);
    }

    public void setInterval(int interval) {
        // Zero or negative values are ignored, keeping the previous interval.
        if (interval > 0) this.interval = interval;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void launchAnimation() {
        // Removing any pending step first makes a second launch restart from frame 0 rather than
        // run two chains at once.
        removeCallbacks(step);
        frame = 0;
        rounds = 0;
        if (!frames.isEmpty()) postDelayed(step, delay);
    }

    private void showNextFrame() {
        setImageBitmap(frames.get(frame));
        if (++frame == frames.size()) {
            frame = 0;
            // A round ends when the index wraps. Example: with 3 frames and repeat 2, the sixth
            // frame ends round two and no further step is posted, so that last frame stays on
            // screen.
            if (repeat > 0 && ++rounds >= repeat) return;
        }
        postDelayed(step, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
