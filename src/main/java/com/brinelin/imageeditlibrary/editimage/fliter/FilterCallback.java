/*
 * Declares the listener that filter code reports to, with one method per kind of result: a
 * LayerDrawable, a LutFilter or a Filter. Each method is split into applied and preview forms and
 * carries the list position and display name of the chosen item.
 */
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.drawable.LayerDrawable;

import com.base.common.easylut.LutFilter;
import com.filter.photofilters.imageprocessors.Filter;

/**
 * 滤镜处理结果回调
 */
public interface FilterCallback {

    void onLayerApplied(LayerDrawable layerDrawable, int position, String name);

    void onLutApplied(LutFilter lut, int position, String name);

    void onFilterApplied(Filter filter, int position, String name);

    void onLayerPreview(LayerDrawable layerDrawable, int position, String name);

    void onLutPreview(LutFilter lut, int position, String name);

    /**
     * Each LUT variant, from smooth through sharpen, has its own method with the same arguments as
     * onLutApplied.
     */
    void onLutSmooth(LutFilter lut, int position, String name);

    void onLutWarm(LutFilter lut, int position, String name);

    void onLutCool(LutFilter lut, int position, String name);

    void onLutVivid(LutFilter lut, int position, String name);

    void onLutFade(LutFilter lut, int position, String name);

    void onLutMono(LutFilter lut, int position, String name);

    void onLutSepia(LutFilter lut, int position, String name);

    void onLutContrast(LutFilter lut, int position, String name);

    void onLutSharpen(LutFilter lut, int position, String name);

    void onCancel();

    /**
     * Reports a failure with a position and a message, while onCancel carries no data.
     */
    void onError(int childPosition, String error);
}
