/*
 * Stand-in for OkGo's response (see com.lzy.okgo.OkGo): the converted body, or the error that
 * ended the request.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body) {
        return new Response<T>(body, null);
    }

    public static <T> Response<T> error(T body, Throwable exception) {
        return new Response<T>(body, exception);
    }

    public T body() {
        return body;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
