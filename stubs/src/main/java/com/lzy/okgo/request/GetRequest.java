/*
 * Stand-in for OkGo's GET request (see com.lzy.okgo.OkGo): sends the request through the shared
 * OkHttp client, retries network failures, converts the body on OkHttp's thread and reports on the
 * main thread.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(AbsCallback<T> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (Exception e) {
            deliverError(callback, e);
            return;
        }
        send(request, callback, 0);
    }

    private void send(final Request request, final AbsCallback<T> callback, final int attempt) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && attempt < OkGo.getInstance().getRetryCount()) {
                    send(request, callback, attempt + 1);
                } else {
                    deliverError(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    final T body = callback.convertResponse(response);
                    OkGo.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(Response.success(body));
                        }
                    });
                } catch (Throwable e) {
                    deliverError(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final AbsCallback<T> callback, final Throwable error) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(Response.<T>error(callback.failedBody(), error));
            }
        });
    }
}
