// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves under this name: the outcome of a synchronous request.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public class ANResponse<T> {

    private final T result;
    private final ANError error;
    private final Response okHttpResponse;

    ANResponse(T result, ANError error, Response okHttpResponse) {
        this.result = result;
        this.error = error;
        this.okHttpResponse = okHttpResponse;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }

    public Response getOkHttpResponse() {
        return okHttpResponse;
    }
}
