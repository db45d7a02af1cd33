/*
 * Lists the type-three background directory for FolderAdapter, placing an empty name at index 0
 * for the fixed first tile, and turns a position into the path of that entry inside the directory.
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
public class BackgroundTypeThreeAdapter extends FolderAdapter {

    public BackgroundTypeThreeAdapter(Context _context, BackgroundSelectListener l) {
        super(_context, l);
    }


    @Override
    public String getItemPath(Context _context, int _pos) {
        // Lists the directory afresh on each call; with entries ["", "c.png"], position 1 resolves
        // to the type-three path plus separator plus "c.png".
        final String[] items = loadFolderNames(_context);

        if(items.length>_pos){
            return BackgroundResources.getTypeThreePath(_context) + File.separator + items[_pos];
        }

        // A position beyond the current entries yields a single space rather than null.
        return " ";
    }

    @Override
    protected String[] loadFolderNames(Context _context) {
        String[] entries;

        try {
            String catPath = BackgroundResources.getTypeThreePath(_context);

            if (!BackgroundResources.isTypeThreeReady(_context)) {
                return new String[0];
            }

            File parentFile = new File(catPath);

            String[] folders = parentFile.list();

            // Entries keep File.list order. When the directory is empty, not ready or throws, the
            // array is empty, so even the leading tile disappears.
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
