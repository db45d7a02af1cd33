/*
 * Cubic easing in which end acts as the change added to start: at time 0 the result is start, and
 * at time equal to duration it is start plus end.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom.easing;

/**
 * 缓和系数
 *
 */
public class CubicEasing implements Easing {

    @Override
    public double easeOut(double time, double start, double end, double duration) {
        // Shifts normalized time to run from -1 to 0. Example: start 10, end 20, duration 1, time
        // 0.5 gives -0.5, cubed -0.125, plus 1 is 0.875, times 20 plus 10 is 27.5.
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        // The first half is scaled so it reaches start plus end/2 at the midpoint; the second half
        // shifts time by 2 to climb from there to start plus end.
        if ((time /= duration / 2) < 1) {
            return end / 2 * time * time * time + start;
        }
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }

}
