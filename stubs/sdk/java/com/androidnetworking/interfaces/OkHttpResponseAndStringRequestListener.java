// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves under this name: a reply as the OkHttp response and its body text.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseAndStringRequestListener {

    void onResponse(Response okHttpResponse, String response);

    void onError(ANError error);
}
