/*
 * Holds only a scale-type enum naming two ways of fitting an image.
 */
package com.camera.function.testeffect.effect;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }
}
