package com.camera.function.main.util;

public class ClickThrottle {
    private static long lastTapTime = 0;
    private static long tapIntervalMillis = 500;
    private static int lastTapId = -1;
    private static String prefixFirst = "com";
    private static String prefixSecond = "camera";
    private static String placeholderValue = "xxx";

    
    public static boolean isBlockedKey(String key) {

        return false;
    }

    public static boolean isRepeatTap(int tapId) {
        return isRepeatWithin(tapId, tapIntervalMillis);
    }

    // True if the same id was tapped again within the interval; otherwise records this tap.
    public static boolean isRepeatWithin(int tapId, long intervalMillis) {
        long now = System.currentTimeMillis();
        long diff = now - lastTapTime;

        if (lastTapId == tapId && lastTapTime > 0 && diff <= intervalMillis) {
            return true;
        }

        lastTapTime = now;
        lastTapId = tapId;
        return false;
    }
}
