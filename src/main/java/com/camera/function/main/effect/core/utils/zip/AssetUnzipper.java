/*
 * readEntries walks one stream of a zip and groups its entry names by parent folder, in the zip's
 * order. unzip takes a second, fresh stream of the same zip along with that map. A ZipInputStream
 * cannot be rewound, so each pass needs its own stream, and neither method closes the stream it is
 * given. unzip first creates every folder named as a key, then copies each entry's bytes to a file
 * at the same relative path.
 */
package com.camera.function.main.effect.core.utils.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Two-pass zip extraction: readEntries lists a zip's entries by folder, unzip writes those
 * entries under a destination folder, keeping the zip's folders.
 */
public class AssetUnzipper {

    /**
     * One entry name exactly as stored in the zip, plus whether the zip marks it as a folder.
     */
    public static class EntryInfo {
        public final String name;
        public final boolean directory;

        EntryInfo(String name, boolean directory) {
            this.name = name;
            this.directory = directory;
        }
    }

    /**
     * Entries of the zip keyed by their parent folder inside it ("" for the top).
     */
    public static Map<String, ArrayList<EntryInfo>> readEntries(InputStream zip) throws IOException {
        // A linked map, so folders come back in the order the zip first lists them.
        Map<String, ArrayList<EntryInfo>> entries = new LinkedHashMap<>();
        ZipInputStream in = new ZipInputStream(zip);
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            String name = entry.getName();
            // Folder entries end in a slash; dropping it files a folder under its own parent, so
            // "a/b/" goes under "a" just as "a/b/c.png" goes under "a/b".
            String trimmed = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
            int slash = trimmed.lastIndexOf('/');
            // Entries with no inner slash, such as "x.png" or "a/", go under "".
            String parent = slash < 0 ? "" : trimmed.substring(0, slash);
            ArrayList<EntryInfo> list = entries.get(parent);
            if (list == null) {
                list = new ArrayList<>();
                entries.put(parent, list);
            }
            list.add(new EntryInfo(name, entry.isDirectory()));
        }
        return entries;
    }

    /**
     * Writes every listed entry of the zip under destDir.
     */
    public static void unzip(InputStream zip, File destDir, Map<String, ArrayList<EntryInfo>> entries) throws IOException {
        for (String folder : entries.keySet()) {
            // Every key becomes a folder up front; the "" key makes destDir itself.
            new File(destDir, folder).mkdirs();
        }
        ZipInputStream in = new ZipInputStream(zip);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            // Entry names keep their folder parts, so files land at the same relative path.
            File out = new File(destDir, entry.getName());
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            // Creates the parent too, in case the zip holds a file without a folder entry for its
            // parent.
            out.getParentFile().mkdirs();
            FileOutputStream file = new FileOutputStream(out);
            try {
                int read;
                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // copies one entry only.
                while ((read = in.read(buffer)) != -1) {
                    file.write(buffer, 0, read);
                }
            } finally {
                // Closes the file even if copying fails; the zip stream stays open for the caller.
                file.close();
            }
        }
    }
}
