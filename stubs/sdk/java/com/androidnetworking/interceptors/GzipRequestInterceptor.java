// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves under this name: gzips request bodies.
package com.androidnetworking.interceptors;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request);
        }
        Buffer plain = new Buffer();
        body.writeTo(plain);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(plain.readByteArray());
        }
        return chain.proceed(request.newBuilder().header("Content-Encoding", "gzip")
                .method(request.method(), RequestBody.create(body.contentType(), zipped.toByteArray())).build());
    }
}
