/*
 * Three callbacks without arguments; none of them carries progress amounts or error details.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

/** Progress of a resource download (ResourceDownloader). */
public interface DownloadCallback {

    void onStart();

    void onSuccess();

    void onFailure();
}
