/*
 * Copies a float array into a direct buffer in native byte order, four bytes per float, and leaves
 * its position at start.
 */
package com.camera.function.main.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatBufferUtils {
    public static FloatBuffer createFloatBuffer(float[] vertices, int start) {
        FloatBuffer m = ByteBuffer.allocateDirect(vertices.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        m.put(vertices);
        m.position(start);
        return m;
    }
}
