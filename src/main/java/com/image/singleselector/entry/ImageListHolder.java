package com.image.singleselector.entry;

import java.util.ArrayList;

/**
 * Hands the paths of the grid over to the viewer, which reads them through
 * ImageRepository.loadImagePaths().
 */
public class ImageListHolder {
    static ArrayList<String> imageList = new ArrayList<>();

    public static void setImageList(ArrayList<String> paths) {
        imageList = paths;
    }
}
