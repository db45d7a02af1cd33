/*
 * Serves as media item, grid header and its own comparator. compare sorts by time, newest first.
 * equals and hashCode use only the path, so lists, sets and maps treat two entries with the same
 * path as one.
 */
package com.image.singleselector.entry;

import java.util.Comparator;

/**
 * One photo or video of the gallery, or a date header row (itemType 0) of the photo grid.
 * time is MediaStore's DATE_ADDED in seconds, duration is in milliseconds (0 for photos).
 * As a Comparator it orders the newest first. Two entries are equal when their paths are.
 */
public class Image implements Comparator<Image> {
    public String path;
    public long time;
    public String name;
    public long duration;
    /**
     * Defaults to 1, so every entry built by the constructors is a media item until setItemType
     * changes it.
     */
    public int itemType = 1;
    public String date;

    public Image() {
    }

    public Image(String path, long time, String name, long duration) {
        this.path = path;
        this.time = time;
        this.name = name;
        this.duration = duration;
    }

    @Override
    public int compare(Image a, Image b) {
        // The arguments are swapped to give descending order, and Long.compare avoids the overflow
        // a subtraction could hit.
        return Long.compare(b.time, a.time);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * An alias of time: getDateTaken and setDateTaken read and write the same DATE_ADDED seconds
     * as getTime and setTime.
     */
    public long getDateTaken() {
        return time;
    }

    public void setDateTaken(long time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Image)) return false;
        String other = ((Image) o).path;
        // Two entries with null paths are equal, matching hashCode's 0 for a null path.
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
