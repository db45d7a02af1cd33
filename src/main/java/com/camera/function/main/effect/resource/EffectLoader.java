/*
 * Unpacks effect zip archives onto disk: bundled assets go to the local effect directory, and
 * archives read from a file path go to the online effect directory. Each unpack opens the same
 * archive twice. The first stream goes to AssetUnzipper.readEntries to build an entry map, and the
 * second stream is passed with that map to AssetUnzipper.unzip. copyDefaultEffects clears the
 * local directory and then walks EffectRegistry.effects and beauties. EffectRegistry.initEffects
 * and initBeauties must therefore have run first, or the loops hit null lists. Every I/O failure
 * is swallowed and the method simply returns.
 */
package com.camera.function.main.effect.resource;

import android.content.Context;
import android.content.res.AssetManager;

import com.camera.function.main.effect.model.Placeholder;
import com.camera.function.main.effect.model.PlaceholderFactory;
import com.camera.function.main.effect.core.utils.zip.AssetUnzipper;
import com.camera.function.main.effect.common.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class EffectLoader {
    private static final Placeholder placeholder = PlaceholderFactory.createPlaceholder();

    /**
     * Wiping the local directory first means the existence check in copyAssetEffect finds no
     * category folders, so every listed archive is extracted again.
     */
    public static void copyDefaultEffects(Context context) {
        deleteDirectory(EffectPaths.getLocalEffectDir());

        for (EffectRegistry.EffectItem item : EffectRegistry.effects) {
            // Entries with a negative type have no archive to copy, for example the beauty entry
            // "none", whose type is -1.
            if (item.type < 0) {
                continue;
            }

            copyAssetEffect(context, item.zipPath, item.category);
        }

        for (EffectRegistry.BeautyItem item : EffectRegistry.beauties) {
            if (item.type < 0) {
                continue;
            }

            copyAssetEffect(context, item.zipPath, item.category);
        }
    }

    /**
     * Copies one zip from the app assets into the local effect directory, unless a folder named
     * directoryOrNull already exists there. A null directoryOrNull is concatenated as the text
     * "null".
     */
    public static void copyAssetEffect(Context context, String assetName,
                                       String directoryOrNull) {
        AssetManager assetManager = context.getAssets();
        InputStream assetZipInputStream;
        try {
            assetZipInputStream = assetManager.open(assetName);
        } catch (IOException e) {
            return;
        }

        // With category "10012_2", this checks <local effect dir>/10012_2 and returns early if it
        // exists, whether it is a file or a folder.
        if (isExistingFile(EffectPaths.getLocalEffectDir() + "/" + directoryOrNull)) {
            return;
        }

        ensureDirectory(EffectPaths.getLocalEffectDir());

        InputStream assetFileInputStream = null;

        // Read the zip's entry map first, then extract with a second stream.
        Map<String, ArrayList<AssetUnzipper.EntryInfo>> pathCache = null;
        try {
            // readEntries consumes this stream, so the finally block closes it whether or not
            // reading succeeded.
            pathCache = AssetUnzipper.readEntries(assetZipInputStream);
        } catch (IOException e) {
            return;
        } finally {
            IoUtils.closeQuietly(assetZipInputStream);
        }
        if (pathCache == null) {
            return;
        }

        try {
            // The first stream has already been read through, so extraction needs a freshly opened
            // one.
            assetFileInputStream = assetManager.open(assetName);
        } catch (IOException e) {
            return;
        }

        try {
            // Extraction targets the local effect root rather than the category folder, so the
            // paths inside the archive decide where files land. An extraction error is dropped
            // silently.
            AssetUnzipper.unzip(assetFileInputStream, new File(EffectPaths.getLocalEffectDir()), pathCache);
        } catch (IOException e) {
        } finally {
            IoUtils.closeQuietly(assetFileInputStream);
        }
    }

    /**
     * Returns true for directories as well as regular files.
     */
    public static boolean isExistingFile(String filePath){
        File file = new File(filePath);
        if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * Here assetName is a filesystem path, not an asset name. No existence check is made, so each
     * call extracts into the online effect directory again. directoryOrNull is not read.
     */
    public static void copyFileEffect(Context context, String assetName,
                                        String directoryOrNull) {
        FileInputStream entriesIn;
        try {
            entriesIn = new FileInputStream(assetName);
        } catch (IOException e) {
            return;
        }

        FileInputStream unzipIn = null;

        // The target directory is created before the archive is read, unlike the asset variant,
        // which first checks whether the category folder exists.
        ensureDirectory(EffectPaths.getOnlineEffectDir());

        Map<String, ArrayList<AssetUnzipper.EntryInfo>> pathCache = null;
        try {
            pathCache = AssetUnzipper.readEntries(entriesIn);
        } catch (IOException e) {
            return;
        } finally {
            IoUtils.closeQuietly(entriesIn);
        }
        if (pathCache == null) {
            return;
        }

        try {
            unzipIn = new FileInputStream(assetName);
        } catch (IOException e) {
            return;
        }

        try {
            AssetUnzipper.unzip(unzipIn, new File(EffectPaths.getOnlineEffectDir()), pathCache);
        } catch (IOException e) {
        } finally {
            IoUtils.closeQuietly(unzipIn);
        }
    }


    /**
     * Returns true when the path already is a directory or mkdirs creates it, and false when a
     * plain file occupies the path or creation fails.
     */
    public static boolean ensureDirectory(String dirName) {
        File destDir = new File(dirName);

        if (destDir.exists()) {
            return destDir.isDirectory();
        } else {
            return destDir.mkdirs();
        }
    }

    /**
     * Deletes depth-first: files are removed and subfolders recursed into before the folder
     * itself, because File.delete does not remove a non-empty directory. Any exception ends the
     * walk without being reported.
     */
    public static void deleteDirectory(String path){
        try {
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists() && file.isFile()) {
                            file.delete();
                        } else if (file != null && file.exists() && file.isDirectory()) {
                            deleteDirectory(file.getAbsolutePath()); //递归的方式删除文件夹
                        }
                    }
                }
                // This runs after the contents are gone, so the now-empty directory can be
                // removed.
                dir.delete();// 删除目录本身
            }
        } catch (Exception e) {
        }
    }

}
