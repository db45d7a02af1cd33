/*
 * Stand-in for OkGo's transfer progress (see com.lzy.okgo.OkGo): bytes so far and in all
 * (totalSize is -1 when the server gives no length).
 */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
