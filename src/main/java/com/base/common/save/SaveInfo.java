/*
 * Holds the save dialog's result in two mutable fields with plain getters and setters; nothing is
 * checked, so either getter returns null until its setter has run.
 */
package com.base.common.save;

/**
 * The choice made in the save dialog: a size and a format (".jpg" or ".png").
 */
public class SaveInfo {
    private Resolution resolution;
    private String format;

    public Resolution getResolution() {
        return resolution;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
