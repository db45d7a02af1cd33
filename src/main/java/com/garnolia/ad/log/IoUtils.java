/*
 * Any IOException from close is swallowed, so callers can use this in a finally block without a
 * second try.
 */
package com.garnolia.ad.log;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
