package com.camera.function.main.indicator;

public class IndicatorState {

    /**
     * Starts on the third tab, index 2, for every scroller because the field is static.
     */
    public static int currentIndex = 2;

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static int getSelectIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    // When set, the scroller notifies its status listener 2 seconds after a scroll ends
    public static boolean autoScroll;

    public static boolean scrollPending;

    // Set when the last move came from a tab click
    public static boolean manualSelect;

    public static long lastUpdateTime;
}
