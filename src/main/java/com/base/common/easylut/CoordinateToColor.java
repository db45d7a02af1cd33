/*
 * Maps the three axes of a lut image to colour channels through a three-letter string, one letter
 * per axis in x, y, z order. The Type enum holds the known strings and hands out instances. Each
 * isRed or isGreen getter tests one letter, and a caller treats an axis with neither as blue.
 */
package com.base.common.easylut;

/**
 * Which colour channel runs along each axis of a lut image: x and y inside a tile, z across the tiles.
 * A channel that is neither red nor green on an axis is blue.
 */
public class CoordinateToColor {
    /**
     * Index 0 is the x axis, 1 is y and 2 is z. For "rgb", isRedX and isGreenY are true and z is
     * blue.
     */
    private final String channels;

    private CoordinateToColor(String channels) {
        this.channels = channels;
    }

    public boolean isRedX() { return channels.charAt(0) == 'r'; }

    public boolean isGreenX() { return channels.charAt(0) == 'g'; }

    public boolean isRedY() { return channels.charAt(1) == 'r'; }

    public boolean isGreenY() { return channels.charAt(1) == 'g'; }

    public boolean isRedZ() { return channels.charAt(2) == 'r'; }

    public boolean isGreenZ() { return channels.charAt(2) == 'g'; }

    public enum Type {
        /** Red along x, green along y, blue along z. */
        RGB_TO_XYZ("rgb");

        private final String channels;

        Type(String channels) {
            this.channels = channels;
        }

        /**
         * The cube is not read; every call builds a new instance over the same string.
         */
        public CoordinateToColor getCoordinateToColor(CubeLut cube) {
            return new CoordinateToColor(channels);
        }
    }
}
