/*
 * Holds one byte array that is reused while the frame size stays the same and replaced when it
 * changes.
 */
package com.camera.function.main.engine;

/**
 * One NV21 preview frame of the engine's double buffer.
 */
public class FrameBuffer {
    private byte[] data;

    public void allocate(int size) {
        // The same size keeps the old array and its contents.
        if (data == null || data.length != size) {
            data = new byte[size];
        }
    }

    public void setData(byte[] src) {
        allocate(src.length);
        // Copies the bytes, so the caller can reuse src right away.
        System.arraycopy(src, 0, data, 0, src.length);
    }

    public byte[] getData() {
        // The live array itself, null before the first allocate or setData.
        return data;
    }
}
