/*
 * Starts a new, unpooled thread for every runnable passed in.
 */
package com.camera.function.main.util;

public class ThreadRunner {
    public static void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
