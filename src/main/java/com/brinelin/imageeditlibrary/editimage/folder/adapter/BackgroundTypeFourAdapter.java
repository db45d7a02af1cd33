/*
 * Lists the entries of the type-four background directory for FolderAdapter, with an empty name at
 * index 0 for the fixed first tile, and joins a position's entry to that directory to form its
 * path.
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
public class BackgroundTypeFourAdapter extends FolderAdapter {

    public BackgroundTypeFourAdapter(Context _context, BackgroundSelectListener l) {
        super(_context, l);
    }

    @Override
    public String getItemPath(Context _context, int _pos) {
        // Reads the directory again on every call, so the path reflects the directory as it is
        // now, not the list taken in the constructor; with entries ["", "a.png"], position 1 gives
        // the type-four path plus separator plus "a.png".
        final String[] items = loadFolderNames(_context);

        if(items.length>_pos){
            return BackgroundResources.getTypeFourPath(_context) + File.separator + items[_pos];
        }

        // An out-of-range position gives a single space, not null.
        return " ";
    }

    @Override
    protected String[] loadFolderNames(Context _context) {

        String[] entries;

        try {
            String catPath = BackgroundResources.getTypeFourPath(_context);

            if (!BackgroundResources.isTypeFourReady(_context)) {
                return new String[0];
            }

            File parentFile = new File(catPath);

            String[] folders = parentFile.list();

            // Entries keep File.list order. An empty or unreadable directory, or any exception,
            // yields zero items, so no leading tile appears either.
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
