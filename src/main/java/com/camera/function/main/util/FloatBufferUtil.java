package com.camera.function.main.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatBufferUtil {
    public static FloatBuffer toFloatBuffer(float[] values, int position) {
        FloatBuffer asFloatBuffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(values);

        ((Buffer) asFloatBuffer).position(position);
        return asFloatBuffer;
    }
}
