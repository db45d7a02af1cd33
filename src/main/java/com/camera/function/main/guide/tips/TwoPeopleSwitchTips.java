/*
 * Configures the two-people switch tips guide: two tip images added in order, the type value 2, a
 * count of two, and durations from DEFAULT_DELAYS.
 */
package com.camera.function.main.guide.tips;

public class TwoPeopleSwitchTips extends BaseTipsGuide {

    final static int[] DEFAULT_DELAYS = new int[]{
            1,
            0
    };

    public TwoPeopleSwitchTips() {
        addTipsImage("two_people_switch_tips1.png");
        addTipsImage("two_people_switch_tips2.png");
    }

    @Override
    protected int getType() {
        return 2;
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
