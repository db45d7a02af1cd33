/*
 * Renders an edit on a background thread. It needs both an input bitmap and a matrix set through
 * setMatrix, and returns null when either is missing or the copy fails. The input is copied to a
 * mutable ARGB_8888 bitmap, the subclass draws onto it via drawContent using the inverted view
 * matrix, and onPostExecute passes the result through handleResult to onRendered on the main
 * thread.
 */
package com.brinelin.imageeditlibrary.editimage.task;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.brinelin.imageeditlibrary.editimage.utils.ImageMatrixValues;

public abstract class ImageEditListener extends AsyncTask<Bitmap, Integer, Bitmap> {

    private Matrix matrix;

    protected Bitmap renderBitmap(Bitmap... bitmaps) {
        // A missing matrix aborts the render, so setMatrix has to be called before execute.
        if (bitmaps[0] == null || matrix == null)
            return null;
        Bitmap targetBitmap = bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
        // copy returns null when the conversion or the allocation fails.
        if (targetBitmap == null)
            return null;
        Bitmap outBitmap = Bitmap.createBitmap(targetBitmap);
        Canvas canvas = new Canvas(outBitmap);
        float[] v = new float[9];
        matrix.getValues(v);
        // With a view scale of 0.5 the inverse scale is 2, so a point drawn at view x=40 lands at
        // bitmap x=80.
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
     * onRendered gets null whenever renderBitmap aborted.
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
