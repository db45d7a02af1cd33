/*
 * A value holder for one save size, fixed at construction because nothing sets the fields
 * afterwards. getLabel, getName and getQuality all return the same label, and getResolution
 * formats the two pixel counts as width x height.
 */
package com.base.common.save;

/**
 * One save size offered by the save dialog: its label ("Original", "Middle", ...) and its pixels.
 */
public class Resolution {
    private String label;
    private int width;
    private int height;

    public Resolution(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The label under the name the editor compares.
     */
    public String getName() {
        return label;
    }

    /**
     * The label as the save dialog shows it.
     */
    public String getQuality() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Display text of the size, e.g. "1080x810".
     */
    public String getResolution() {
        return width + "x" + height;
    }
}
