package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The chunk of bytes encoding how the nine-patch should stretch.
 */
public class NinePatchChunk {
	public final Rect padding = new Rect();
	public int[] xDivs;
	public int[] yDivs;
	public int[] colors;

	public static NinePatchChunk parse(byte[] data) {
		// A serialized chunk is written in the device's byte order, not big-endian.
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
		// The first byte is a flag; zero means the chunk was not serialized and there is nothing
		// to read.
		boolean wasDeserialized = buffer.get() != 0;
		if (!wasDeserialized) {
			return null;
		}

		NinePatchChunk chunk = new NinePatchChunk();
		// Each count is a single signed byte, so counts above 127 read as negative and array
		// creation fails.
		chunk.xDivs = new int[buffer.get()];
		chunk.yDivs = new int[buffer.get()];
		chunk.colors = new int[buffer.get()];

		// Divs come in start/end pairs, so an odd or zero count is rejected with a
		// RuntimeException.
		validateDivCount(chunk.xDivs.length);
		validateDivCount(chunk.yDivs.length);

		/* skip 64 bits we aren't using */
		buffer.getInt();
		buffer.getInt();

		chunk.padding.left = buffer.getInt();
		chunk.padding.right = buffer.getInt();
		chunk.padding.top = buffer.getInt();
		chunk.padding.bottom = buffer.getInt();

		/* skip 32 bits we aren't using */
		buffer.getInt();

		// Must run in this order because the arrays follow one another directly in the buffer.
		readDivs(chunk.xDivs, buffer);
		readDivs(chunk.yDivs, buffer);
		readDivs(chunk.colors, buffer);

		return chunk;
	}

	private static void validateDivCount(int div) {
		// Must be non-zero, and must be an even number.

		if (div == 0 || (div & 1) != 0) {
			throw new RuntimeException("invalid nine-patch: " + div);
		}
	}

	private static void readDivs(int[] out, ByteBuffer in) {
		for (int i = 0, n = out.length; i < n; i++) {
			out[i] = in.getInt();
		}
	}
}
