/*
 * Deletes depth-first. listFiles returns null for a plain file, which ends the recursion, and a
 * folder's children are removed before the folder because File.delete fails on a non-empty folder.
 * Failed deletes are ignored.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

import java.io.File;

/**
 * File helpers for downloaded editor resources.
 */
public class ResourceFileUtils {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
