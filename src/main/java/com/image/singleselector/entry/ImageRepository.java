package com.image.singleselector.entry;

import java.util.ArrayList;

/**
 * The gallery's shared state: the album the user last opened, the favourites (null until
 * ImageScanner has read them from favorite_table once in this process) and the paths handed to
 * the viewer.
 */
public class ImageRepository {
    public static String selectedFolderName;
    public static ArrayList<Image> favoriteImages;

    /**
     * A copy of the paths the grid handed over, which the viewer may reorder and shorten.
     */
    public static ArrayList<String> loadImagePaths() {
        return new ArrayList<>(ImageListHolder.imageList);
    }
}
