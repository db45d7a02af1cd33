/*
 * Renders a save on a background thread. doInBackground copies the input bitmap into a mutable
 * ARGB_8888 bitmap, inverts the matrix given through setMatrix, and lets the subclass draw onto
 * the copy via drawContent using that inverse. On the main thread, onPostExecute routes the result
 * through handleResult to onRendered, while a cancel that carries a result goes through
 * handleCancelled, so subclasses can hook both paths.
 */
package com.brinelin.imageeditlibrary.editimage.task;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.brinelin.imageeditlibrary.editimage.utils.ImageMatrixValues;

public abstract class AsyncSaveTask extends AsyncTask<Bitmap, Integer, Bitmap> {

    /**
     * Display transform of the image; when it is null, renderBitmap passes nine zeros to
     * ImageMatrixValues instead.
     */
    private Matrix matrix;

    protected Bitmap renderBitmap(Bitmap... bitmaps) {
        // A null or recycled input gives a null result, and onRendered then receives null.
        if (bitmaps[0] == null
                || bitmaps[0].isRecycled()) {
            return null;
        }
        Bitmap targetBitmap = bitmaps[0];
        Bitmap outBitmap = Bitmap.createBitmap(targetBitmap);

        // Canvas needs a mutable bitmap, so the mutable ARGB_8888 copy is what gets drawn on and
        // returned.
        outBitmap = outBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(outBitmap);

        float[] v = new float[9];
        if (matrix != null) {
            matrix.getValues(v);
        }
        // The inverse maps view coordinates back to bitmap pixels: if the view scaled the image by
        // 2, content at view x=100 lands at bitmap x=50.
        ImageMatrixValues matrixValues = new ImageMatrixValues(v).inverse();
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues.getValues());
        drawContent(canvas, matrix);
        return outBitmap;
    }

    public abstract void onRendered(Bitmap result);

    public abstract void drawContent(Canvas canvas, Matrix matrix);

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        return renderBitmap(bitmaps);
    }

    @TargetApi(11)
    protected void handleCancelled(Bitmap result) {
        super.onCancelled(result);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the main thread after a normal finish; a cancelled task goes through onCancelled and
     * never reaches onRendered.
     */
    protected void handleResult(Bitmap result) {
        super.onPostExecute(result);
        onRendered(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @TargetApi(11)
    @Override
    protected void onCancelled(Bitmap result) {
        handleCancelled(result);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        handleResult(result);
    }
}
