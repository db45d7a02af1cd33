/*
 * Holds a colour lookup table read from an image whose pixels form a cube of side cubeSize, cut
 * into z-slices tiled row by row. mapColor finds a colour's cell through CubeCoordinate, turns it
 * into an image point with pointFor, and returns that pixel's RGB with the input's alpha.
 */
package com.base.common.easylut;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CubeLut {
    public final int width;
    public final int height;
    public final int cubeSize;
    public final int step;

    public final int[] pixels;
    /**
     * The constructor leaves this null and fromBitmap sets it. mapColor reads it through
     * CubeCoordinate, so a cube built directly needs it set before mapping.
     */
    public CoordinateToColor coordinateToColor;

    public CubeLut(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;

        this.cubeSize = computeCubeSize();
        // For a 512x512 image there are 262144 pixels with cube root 64, so step is 256 / 64 = 4
        // levels per cell, and there are 8 columns of slices.
        this.step = 256 / this.cubeSize;
    }

    // Maps a cube coordinate to the pixel of the lut image; slices along z are laid out in a grid.
    private Point pointFor(int x, int y, int z) {
        int columnsCount = getColumnCount();
        // With cubeSize 64 and 8 columns, z 19 lands in slice column 3, row 2, so (10, 5, 19) maps
        // to image point (202, 133).
        int tmpX = z % columnsCount;
        int tmpY = z / columnsCount;
        x = tmpX * cubeSize + x;
        y = tmpY * cubeSize + y;
        return new Point(x, y);
    }

    public static CubeLut fromBitmap(Bitmap bitmap, CoordinateToColor.Type type) {
        final int width = bitmap.getWidth();
        final int[] pixels = new int[width * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.getHeight());
        CubeLut cube = new CubeLut(width, bitmap.getHeight(), pixels);
        // The type decides which channel drives each axis and needs the finished cube, so it is
        // assigned after construction.
        cube.coordinateToColor = type.getCoordinateToColor(cube);
        return cube;
    }

    // Edge length of the cube: cube root of the number of pixels in the lut image.
    private int computeCubeSize() {
        if (width == height) {
            return (int) Math.round(Math.pow(width * width, (double) 1 / 3));
        } else {
            return (int) Math.round(
                    Math.pow(width > height
                            ? height * width : width * height,
                            (double) 1 / 3));
        }
    }

    private int indexOfColor(int color) {
        CubeCoordinate coordinate = new CubeCoordinate(this, color);
        Point p = pointFor(coordinate.getIndexX(), coordinate.getIndexY(), coordinate.getIndexZ());
        return p.y * width + p.x;
    }

    public int getRowCount() {
        return height / cubeSize;
    }

    public int mapColor(int color) {
        // For alpha above 127 the shift carries sign bits, but masking with 0xFF keeps only the
        // alpha byte.
        int alpha = color >> 24 & 0xFF;
        return withAlpha(indexOfColor(color), alpha);
    }

    int withAlpha(int index, int alpha) {
        int red = pixels[index] >> 16 & 0xFF;
        int green = pixels[index] >> 8 & 0xFF;
        int blue = pixels[index] & 0xFF;
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    public int getColumnCount() {
        return width / cubeSize;
    }

    int toOpaqueColor(int index) {
        int a = 0xFF;
        int red = pixels[index] >> 16 & 0xFF;
        int green = pixels[index] >> 8 & 0xFF;
        int blue = pixels[index]  & 0xFF;
        return a << 24 | red << 16 | green << 8 | blue;
    }
}
