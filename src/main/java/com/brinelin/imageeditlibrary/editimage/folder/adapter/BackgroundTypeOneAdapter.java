/*
 * Supplies FolderAdapter with the entries of the type-one background directory, using an empty
 * first name for the fixed tile at position 0, and builds each position's path under that
 * directory.
 */
package com.brinelin.imageeditlibrary.editimage.folder.adapter;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundSelectListener;
import com.brinelin.imageeditlibrary.editimage.resources.BackgroundResources;

import java.io.File;

/**
 * 其它文件夹下的
 *
 */
public class BackgroundTypeOneAdapter extends FolderAdapter {

    public BackgroundTypeOneAdapter(Context _context, BackgroundSelectListener l) {
        super(_context, l);
    }


    @Override
    public String getItemPath(Context _context, int _pos) {
        // Reads the directory on each call; with entries ["", "b.jpg"], position 1 becomes the
        // type-one path plus separator plus "b.jpg", and position 0 ends in a bare separator.
        final String[] items = loadFolderNames(_context);

        if(items.length>_pos){
            return BackgroundResources.getTypeOnePath(_context) + File.separator + items[_pos];
        }

        // Positions past the list return a single space instead of null.
        return " ";
    }

    @Override
    protected String[] loadFolderNames(Context _context) {
        String[] entries;

        try {
            String catPath = BackgroundResources.getTypeOnePath(_context);

            if (!BackgroundResources.isTypeOneReady(_context)) {
                return new String[0];
            }

            File parentFile = new File(catPath);

            String[] folders = parentFile.list();

            // Entries keep File.list order. If there are no entries, the resources are not ready,
            // or an exception occurs, the result is empty and the adapter shows no items.
            if ((folders != null) && (folders.length > 0)) {
                entries = new String[folders.length + 1];

                System.arraycopy(folders, 0, entries, 1, folders.length);
                // add void for null obj.
                entries[0] = "";

            } else {
                entries = new String[0];
            }

        } catch (Exception e) {
            entries = new String[0];
        }

        return entries;
    }
}
