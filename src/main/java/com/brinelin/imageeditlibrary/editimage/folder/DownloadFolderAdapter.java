/*
 * Supplies FolderAdapter with the entries of the download folder from FolderStorage, placing an
 * empty placeholder name at index 0 before them.
 */
package com.brinelin.imageeditlibrary.editimage.folder;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.fragment.FolderItemListener;
import com.brinelin.imageeditlibrary.editimage.util.storage.FolderStorage;

import java.io.File;

/**
 * 下载底图(文件夹)
 * 
 */
public class DownloadFolderAdapter extends FolderAdapter {

	public DownloadFolderAdapter(Context context, FolderItemListener listener) {
		super(context, listener);
	}

	@Override
	protected String[] listFolderNames(Context context) {
		try {
			String folderPath = FolderStorage
					.getDownloadFolderPath(context);
			if (FolderStorage.hasDownloadFolder(context)) {
				String[] names = new File(folderPath).list();
				if (null != names && names.length > 0) {
					// Entries keep File.list order, moved up by one so index 0 can hold the
					// placeholder; e.g. 3 entries give an array of 4.
					String[] folders = new String[names.length + 1];
					System.arraycopy(names, 0, folders, 1, names.length);
					folders[0] = "";
					return folders;
				}
			}
			// A missing or empty folder, or any exception, yields an empty array and so no tiles.
			return new String[] {};
		} catch (Exception e) {
			return new String[] {};
		}
	}

	@Override
	public String getItemPath(Context context, int position) {
		String[] folderNames = listFolderNames(context);
		// Lists the folder again, so a file added or removed since construction shifts which name
		// a position maps to; a position out of range gets a single space.
		if (folderNames.length > position) {
			String itemPath = FolderStorage
					.getDownloadFolderPath(context) + File.separator + folderNames[position];
			return itemPath;
		}
		return " ";
	}

}
