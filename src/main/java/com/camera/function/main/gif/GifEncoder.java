/*
 * Streams the GIF straight to the file, so no frame is kept after it is written. Calls must go in
 * this order: setFirstFrame, then start, then any number of addFrame, then finish. start takes the
 * canvas size from the first frame and writes the header, and finish writes the trailer and closes
 * the file.
 */
package com.camera.function.main.gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF (GIF89a, endless loop): the first frame set before start(), then each
 * added frame, all at the first frame's size. Every frame gets its own 256-colour table (3 bits
 * red, 3 green, 2 blue) and LZW-compressed pixels; frames are shown 250 ms each (the extractor
 * takes 4 per second).
 */
public class GifEncoder {
    /**
     * In hundredths of a second: 25 gives the 250 ms per frame.
     */
    private static final int DELAY_CS = 25;
    private Bitmap firstFrame;
    private int width;
    private int height;
    private OutputStream out;

    public void setFirstFrame(Bitmap frame) {
        firstFrame = frame;
        width = frame.getWidth();
        height = frame.getHeight();
    }

    public void start(String path) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(path));
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        out.write(0); // no global colour table
        // Background colour index and pixel aspect ratio, both unused here.
        out.write(0);
        out.write(0);
        // NETSCAPE2.0 application block: loop forever
        out.write(new byte[]{0x21, (byte) 0xFF, 11});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A 3-byte sub-block holding id 1 and loop count 0 (little-endian), which means forever,
        // then the block terminator.
        out.write(new byte[]{3, 1, 0, 0, 0});
        addFrame(firstFrame);
    }

    public void addFrame(Bitmap frame) throws IOException {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            // A frame of another size is stretched to the canvas, not cropped.
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Packs the colour into 3-3-2 bits: red's top 3 bits go to bits 7-5, green's top 3 to
            // bits 4-2 and blue's top 2 to bits 1-0. For example, 0xFF8040 gives 0xE0 | 0x10 |
            // 0x01 = 0xF1.
            indices[i] = (byte) ((((c >> 16) & 0xE0)) | (((c >> 8) & 0xE0) >> 3) | ((c & 0xC0) >> 6));
        }
        // graphic control extension: delay, no transparency
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(DELAY_CS);
        // The transparent index, ignored because the flag is off, then the block terminator.
        out.write(new byte[]{0, 0});
        // image descriptor with a local colour table of 256 entries
        out.write(0x2C);
        // The frame sits at the top-left corner and covers the whole canvas.
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // 0x87 means a local colour table is present, the image is not interlaced, and the table
        // has 2^(7+1) = 256 entries.
        out.write(0x87);
        for (int i = 0; i < 256; i++) {
            // Entry i undoes the packing above: i = 0xF1 gives red 7*255/7 = 255, green 4*255/7 =
            // 145 and blue 1*255/3 = 85.
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        out.write(8); // LZW minimum code size
        writeBlocks(lzw(indices));
        // A zero-length block ends the image data.
        out.write(0);
    }

    public void finish() throws IOException {
        // 0x3B is the GIF trailer, and the stream is closed, so no frame can follow.
        out.write(0x3B);
        out.close();
    }

    private void writeShort(int value) throws IOException {
        // GIF numbers are 16-bit little-endian: low byte first.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeBlocks(byte[] data) throws IOException {
        // Image data goes out in sub-blocks, each led by its length and at most 255 bytes long.
        for (int off = 0; off < data.length; off += 255) {
            int n = Math.min(255, data.length - off);
            out.write(n);
            out.write(data, off, n);
        }
    }

    /** GIF LZW of 8-bit indices: codes from 9 to 12 bits, a clear code when the table is full. */
    private static byte[] lzw(byte[] pixels) {
        final int clear = 256;
        final int end = 257;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Maps (prefix code << 8 | next index) to the code for that string; codes 0-255 stand for
        // the single indices.
        java.util.HashMap<Integer, Integer> table = new java.util.HashMap<Integer, Integer>();
        int codeSize = 9;
        // The first free code after clear (256) and end (257).
        int next = 258;
        int bitBuffer = 0;
        int bitCount = 0;
        // emit the clear code first
        bitBuffer |= clear << bitCount;
        bitCount += codeSize;
        // The first pixel starts the current string; an empty image gives -1, which is skipped at
        // the end.
        int prefix = pixels.length > 0 ? pixels[0] & 0xFF : -1;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xFF;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            // The string plus k already has a code, so the string is extended and reading goes on.
            if (code != null) {
                prefix = code;
                continue;
            }
            // Whole bytes are flushed before each code, so at most 7 leftover bits plus a 12-bit
            // code fit easily in the int.
            while (bitCount >= 8) {
                bytes.write(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
            bitBuffer |= prefix << bitCount;
            bitCount += codeSize;
            // Adds the new string. Once code 512 is assigned, next is 513, which passes 2^9, so
            // the following codes are written with 10 bits.
            if (next < 4096) {
                table.put(key, next++);
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                while (bitCount >= 8) {
                    bytes.write(bitBuffer & 0xFF);
                    bitBuffer >>>= 8;
                    bitCount -= 8;
                }
                bitBuffer |= clear << bitCount;
                bitCount += codeSize;
                table.clear();
                next = 258;
                codeSize = 9;
            }
            // The current string restarts at the pixel that did not match.
            prefix = k;
        }
        // Writes the last pending string, then the end code.
        for (int code : new int[]{prefix, end}) {
            if (code < 0) {
                continue;
            }
            while (bitCount >= 8) {
                bytes.write(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
            bitBuffer |= code << bitCount;
            bitCount += codeSize;
            // the decoder adds an entry after the last code, and may widen before the end code
            if (next >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        // Pads the last partial byte with zero bits; bitCount may drop below zero, which ends the
        // loop.
        while (bitCount > 0) {
            bytes.write(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
        return bytes.toByteArray();
    }
}
