/*
 * Takes the base from the system property resource.server, or its default when the property is
 * unset, and adds "/" and the path. build makes the same call, so build("a.zip") gives the base
 * followed by "/a.zip".
 */
package com.base.common.util;

/**
 * Builds addresses under the app's resource base. The code never shows the base's value, so it
 * is a plain placeholder; the setting resource.server (a system property such as
 * http://127.0.0.1:8080) points it at a server on this machine.
 */
public class UrlBuilder {

    public static String getPath(String path) {
        return System.getProperty("resource.server", "http://localhost") + "/" + path;
    }

    public static String build(String path) {
        return getPath(path);
    }
}
