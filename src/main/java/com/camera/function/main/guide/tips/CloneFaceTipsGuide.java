/*
 * Configures the clone-face tips guide for BaseTipsGuide: two tip images added in order, the
 * CLONE_FACE type, a count of two, and DEFAULT_DELAYS as durations, all zero.
 */
package com.camera.function.main.guide.tips;

public class CloneFaceTipsGuide extends BaseTipsGuide {

    final static int[] DEFAULT_DELAYS = new int[]{
            0,
            0,
            0,
            0,
            0,
    };

    public CloneFaceTipsGuide() {
        addTipsImage("clone_face_tips1.png");
        addTipsImage("clone_face_tips2.png");
    }

    @Override
    protected int getType() {
        return TipsType.CLONE_FACE;
    }

    @Override
    protected int[] getDurations() {
        return DEFAULT_DELAYS;
    }

    @Override
    protected int getCount() {
        return 2;
    }
}
