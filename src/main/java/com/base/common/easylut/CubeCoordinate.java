/*
 * Turns a colour into its cell in the lookup cube, and uses the cube's coordinate mapping to
 * report which channel's cell index serves as each image axis.
 */
package com.base.common.easylut;

import android.graphics.Color;

public class CubeCoordinate {
    public final int x;
    public final int y;
    public final int z;

    private CubeLut cube;

    public CubeCoordinate(CubeLut cube, int color) {
        this.cube = cube;
        // Each channel is divided by the cube's step: with step 4, red 200 gives cell 50 and red
        // 255 gives 63, the last cell of a 64-wide cube.
        this.x = Color.red(color) / cube.step;
        this.y = Color.green(color) / cube.step;
        this.z = Color.blue(color) / cube.step;
    }

    /**
     * Each getIndex method checks red, then green, and falls back to blue when neither matches.
     */
    public int getIndexX() {
        if (cube.coordinateToColor.isRedX()) {
            return x;
        }
        if (cube.coordinateToColor.isGreenX()) {
            return y;
        }
        return z;
    }

    public int getIndexY() {
        if (cube.coordinateToColor.isRedY()) {
            return x;
        }
        if (cube.coordinateToColor.isGreenY()) {
            return y;
        }
        return z;
    }

    public int getIndexZ() {
        if (cube.coordinateToColor.isRedZ()) {
            return x;
        }
        if (cube.coordinateToColor.isGreenZ()) {
            return y;
        }
        return z;
    }
}
