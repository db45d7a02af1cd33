/*
 * Produces a blurred bitmap by scaling the source by scaleRatio and running RenderScript's
 * intrinsic blur over it, then writing the blurred pixels back into the scaled bitmap, which is
 * returned.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class PrefKeys {
    public static Bitmap blurBitmap(Context ctx, Bitmap bitmap, int blurRadius, float scaleRatio) {

        // With scaleRatio 0.25, a 1000x800 bitmap becomes 250x200, so the blur works on a
        // sixteenth of the pixels.
        int width = Math.round(bitmap.getWidth() * scaleRatio);
        int height = Math.round(bitmap.getHeight() * scaleRatio);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        RenderScript rs = RenderScript.create(ctx);
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.forEach(tmpOut);
        // the blurred pixels are written back into the scaled bitmap
        tmpOut.copyTo(inputBitmap);
        rs.destroy();

        return inputBitmap;
    }
}
