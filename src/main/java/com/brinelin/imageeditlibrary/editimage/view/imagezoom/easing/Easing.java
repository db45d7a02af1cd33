/*
 * Contract for easing curves: each method maps an elapsed time within a duration to an
 * interpolated value.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom.easing;

public interface Easing {
    /**
     * 缓和系数,计算function
     */
    public double easeOut(double time, double start, double end, double duration);

    /**
     * 缓和系数,计算function
     */
    public double easeInOut(double time, double start, double end, double duration);
}
