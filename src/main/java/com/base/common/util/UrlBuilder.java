package com.base.common.util;

/**
 * Builds addresses under the app's resource base. The code never shows the base's value, so it
 * is a plain placeholder.
 */
public class UrlBuilder {
    private static final String BASE = "http://localhost/";

    public static String getPath(String path) {
        return BASE + path;
    }
}
