package com.camera.function.main.util;

public class BackgroundRunner {
    public static void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
