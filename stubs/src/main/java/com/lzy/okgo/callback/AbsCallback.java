/*
 * Stand-in for OkGo's callback base (see com.lzy.okgo.OkGo): converts the body off the main thread;
 * onSuccess, onError and downloadProgress run on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * Unlike OkGo, this stub has no onStart or onFinish hooks.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /**
     * The body an error response carries (for a file download, the partial file).
     */
    public T failedBody() {
        return null;
    }
}
