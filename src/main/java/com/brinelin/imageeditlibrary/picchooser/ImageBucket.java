/*
 * Folder entry for the picker: a MediaItem plus its folder id and an image count starting at one.
 */
package com.brinelin.imageeditlibrary.picchooser;

class ImageBucket extends MediaItem {
    int imageCount;
    final int bucketId;
    public ImageBucket(String name, String thumb, String id, int bucketId) {
        super(name, thumb, id, 0);
        this.bucketId = bucketId;
        imageCount = 1;
    }
}
