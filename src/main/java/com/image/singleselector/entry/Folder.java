/*
 * Holds an album name with its image list. getImages returns the same list the constructor was
 * given, so changes to that list show up in the folder.
 */
package com.image.singleselector.entry;

import java.util.ArrayList;

/**
 * An album of the gallery: a name and its photos and videos, newest first.
 */
public class Folder {
    private String name;
    private ArrayList<Image> images;

    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
