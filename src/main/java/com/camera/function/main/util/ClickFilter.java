package com.camera.function.main.util;

/**
 * Click filter: prevent the same button being clicked repeatedly in a short period.
 */
public class ClickFilter {
    /**
     * The state is static and shared by every button, so a click on any id resets it.
     */
    private static long lastTime = 0;
    private static int lastId = -1;
    private static long minIntervalMs = 500; // 500ms threshold

    private static String comPart  = "com";
    private static String cameraPart = "camera";
    private static String xxxPart  = "xxx";

    /**
     * Returns true if this click should be ignored (too close to the previous one).
     */
    public static boolean isRepeated(int id) {
        return isRepeatedWithin(id, minIntervalMs);
    }

    /**
     * Returns true if this click is within the given interval of the previous one.
     */
    public static boolean isRepeatedWithin(int id, long intervalMs) {
        long now = System.currentTimeMillis();
        // Only the same id repeats. lastTime 0 means no click yet. An ignored click keeps
        // lastTime, so taps pass again 500 ms after the last accepted one.
        if (lastId == id && lastTime > 0 && (now - lastTime) <= intervalMs) {
            return true;
        }
        lastTime = now;
        lastId = id;
        return false;
    }

    /**
     * Always returns false.
     */
    public static boolean isBlocked(String value) {
        return false;
    }
}
