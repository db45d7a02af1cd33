/*
 * Builds sticker archive locations by joining a base path with a zip name picked by position, and
 * names a sticker folder under the app's private files directory.
 */
package com.brinelin.editlibrary;

import android.content.Context;

import com.base.common.helper2.UrlCipher;

public class StickerPaths {

    public static final String stickerBasePath = UrlCipher.decryptDes("");

    /**
     * Position 0 holds the text "null", so real archives sit at positions 1 to 6; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] stickerFileNames = {"null", "emojis.zip", "face.zip", "glass.zip", "heart.zip", "shines.zip", "stars.zip",};

    public static String getStickerPath(int stickerPosition) {
        return stickerBasePath + stickerFileNames[stickerPosition];
    }

    public static String getStickerDir(Context context) {
        return context.getFilesDir() + "/S9Camera/Sticker";
    }
}
