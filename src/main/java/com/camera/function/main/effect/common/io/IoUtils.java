/*
 * Two static file helpers: close a stream ignoring errors, and make sure a folder exists.
 */
package com.camera.function.main.effect.common.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Quiet close and folder creation for the effect files.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // A close error is dropped, and a null argument does nothing.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean makeDirs(String dir) {
        File file = new File(dir);
        // An existing folder returns true without calling mkdirs; a plain file with that name
        // gives false.
        return file.isDirectory() || file.mkdirs();
    }
}
