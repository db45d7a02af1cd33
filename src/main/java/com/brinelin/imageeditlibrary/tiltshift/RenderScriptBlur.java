/*
 * Returns a blurred copy of a bitmap, made with RenderScript's built-in blur script. It creates an
 * ARGB_8888 output of the same size and runs the script from an allocation of the input into one
 * of the output. The result is copied back, and the RenderScript context is then destroyed. The
 * static fields are overwritten on every call.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {

	private static ScriptIntrinsicBlur blurScript;
	private static Allocation inputAllocation;
	private static Allocation outputAllocation;
	private static Bitmap output;
	private static RenderScript renderScript;

	@SuppressLint("NewApi")
	public static Bitmap blur(Context context, Bitmap input, float radius) {
		// U8_4 below matches ARGB_8888, four 8-bit channels per pixel.
		output = Bitmap.createBitmap(input.getWidth(), input.getHeight(),
				Bitmap.Config.ARGB_8888);
		renderScript = RenderScript.create(context);
		blurScript = ScriptIntrinsicBlur.create(renderScript,
				Element.U8_4(renderScript));
		inputAllocation = Allocation.createFromBitmap(renderScript, input);
		outputAllocation = Allocation.createFromBitmap(renderScript, output);

		// ScriptIntrinsicBlur accepts radii above 0 and up to 25; setRadius throws for values
		// outside that range.
		blurScript.setRadius(radius);
		blurScript.setInput(inputAllocation);
		blurScript.forEach(outputAllocation);
		outputAllocation.copyTo(output);

		// The context is destroyed only after copyTo, because the pixels must first be copied out
		// of the output allocation.
		renderScript.destroy();

		return output;
	}

}
