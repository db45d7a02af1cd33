package com.image.singleselector.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.image.singleselector.R;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads MediaStore's photos and videos, newest first, into the gallery's albums: 0 my favourites,
 * 1 all photos and videos (opened on entry), 2 all videos, then one album per folder. Rows whose
 * file is gone are skipped. The favourites are read from favorite_table once per process.
 */
public class ImageScanner {
    public interface ScanCallback {
        /**
         * Called off the UI thread.
         */
        void onScanFinished(ArrayList<Folder> folders);
    }

    public static void scan(Context context, final ScanCallback callback) {
        final Context app = context.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                callback.onScanFinished(loadFolders(app));
                return null;
            }
        }.execute();
    }

    private static ArrayList<Folder> loadFolders(Context context) {
        ArrayList<Image> all = new ArrayList<>();
        ArrayList<Image> videos = new ArrayList<>();
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, all);
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos);
        all.addAll(videos);
        Collections.sort(all, new Image());
        Collections.sort(videos, new Image());
        Map<String, ArrayList<Image>> albums = new LinkedHashMap<>();
        for (Image image : all) {
            String album = new File(image.path).getParentFile().getName();
            if (!albums.containsKey(album)) albums.put(album, new ArrayList<Image>());
            albums.get(album).add(image);
        }
        if (ImageRepository.favoriteImages == null) {
            ImageRepository.favoriteImages = loadFavorites(context);
        }
        ArrayList<Image> favorites = new ArrayList<>();
        for (Image favorite : new ArrayList<>(ImageRepository.favoriteImages)) {
            if (new File(favorite.path).exists()) favorites.add(favorite);
        }
        Collections.sort(favorites, new Image());
        ArrayList<Folder> folders = new ArrayList<>();
        folders.add(new Folder(context.getString(R.string.my_favorite), favorites));
        folders.add(new Folder(context.getString(R.string.all_photos), all));
        folders.add(new Folder(context.getString(R.string.all_videos), videos));
        for (Map.Entry<String, ArrayList<Image>> album : albums.entrySet()) {
            folders.add(new Folder(album.getKey(), album.getValue()));
        }
        return folders;
    }

    private static void query(Context context, Uri table, ArrayList<Image> out) {
        boolean video = table.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(table, projection, null, null, null);
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path == null || !new File(path).isFile()) continue;
            out.add(new Image(path, cursor.getLong(1), cursor.getString(2), video ? cursor.getLong(3) : 0));
        }
        cursor.close();
    }

    private static ArrayList<Image> loadFavorites(Context context) {
        ArrayList<Image> favorites = new ArrayList<>();
        Cursor cursor = FavoriteDbHelper.getInstance(context).getReadableDatabase().query("favorite_table",
                new String[]{"favorite_path", "favorite_time", "favorite_duration"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            favorites.add(new Image(cursor.getString(0), cursor.getLong(1), null, cursor.getLong(2)));
        }
        cursor.close();
        return favorites;
    }
}
