// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves under this name: a request built by the builders below and run by OkHttp 3; asynchronous results arrive on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ANRequest<T extends ANRequest> {

    public static OkHttpClient defaultClient;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Builder<?> builder;
    private DownloadProgressListener progressListener;

    ANRequest(Builder<?> builder) {
        this.builder = builder;
    }

    private OkHttpClient client() {
        if (builder.client != null) {
            return builder.client;
        }
        if (defaultClient == null) {
            defaultClient = new OkHttpClient();
        }
        return defaultClient;
    }

    private Call call() {
        HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
        for (Map.Entry<String, String> entry : builder.queryParameters.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder request = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> entry : builder.headers.entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        if (builder instanceof PostRequestBuilder) {
            JSONObject body = ((PostRequestBuilder) builder).body;
            request.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                    body != null ? body.toString() : ""));
        }
        if (builder.noCache || builder.noStore) {
            CacheControl.Builder cache = new CacheControl.Builder();
            if (builder.noCache) {
                cache.noCache();
            }
            if (builder.noStore) {
                cache.noStore();
            }
            request.cacheControl(cache.build());
        }
        return client().newCall(request.build());
    }

    /** The body text of a successful reply, or the error of a failed one. */
    private static ANResponse<String> toStringResponse(Response response) throws IOException {
        String body = response.body() != null ? response.body().string() : null;
        if (!response.isSuccessful()) {
            return new ANResponse<>(null, new ANError(response, body), response);
        }
        return new ANResponse<>(body, null, response);
    }

    public ANResponse executeForString() {
        try {
            return toStringResponse(call().execute());
        } catch (IOException e) {
            return new ANResponse<>(null, new ANError(e), null);
        }
    }

    public void getAsOkHttpResponseAndString(OkHttpResponseAndStringRequestListener listener) {
        call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ANResponse<String> result = toStringResponse(response);
                mainHandler.post(() -> {
                    if (result.isSuccess()) {
                        listener.onResponse(response, result.getResult());
                    } else {
                        listener.onError(result.getError());
                    }
                });
            }
        });
    }

    public T setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return (T) this;
    }

    /** Writes the reply body to the builder's file. */
    public ANResponse executeForDownload() {
        DownloadBuilder download = (DownloadBuilder) builder;
        try (Response response = call().execute()) {
            if (!response.isSuccessful()) {
                return new ANResponse<>(null, new ANError(response, response.body() != null ? response.body().string() : null), response);
            }
            File file = new File(download.dirPath, download.fileName);
            file.getParentFile().mkdirs();
            long total = response.body().contentLength();
            long written = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (progressListener != null) {
                        progressListener.onProgress(written, total);
                    }
                }
            }
            return new ANResponse<>("success", null, response);
        } catch (IOException e) {
            return new ANResponse<>(null, new ANError(e), null);
        }
    }

    public void startDownload(DownloadListener listener) {
        new Thread(() -> {
            ANResponse response = executeForDownload();
            mainHandler.post(() -> {
                if (response.isSuccess()) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(response.getError());
                }
            });
        }, "ANRequest-download").start();
    }

    public abstract static class Builder<B extends Builder<B>> {

        final String url;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> queryParameters = new HashMap<>();
        OkHttpClient client;
        boolean noCache;
        boolean noStore;

        Builder(String url) {
            this.url = url;
        }

        public B addHeaders(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return (B) this;
        }

        public B addQueryParameter(Map<String, String> queryParameters) {
            if (queryParameters != null) {
                this.queryParameters.putAll(queryParameters);
            }
            return (B) this;
        }

        public B doNotCacheResponse() {
            noStore = true;
            return (B) this;
        }

        public B getResponseOnlyFromNetwork() {
            noCache = true;
            return (B) this;
        }

        public B setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return (B) this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super(url);
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {

        JSONObject body;

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            this.body = body;
            return this;
        }
    }

    public static class DownloadBuilder extends Builder<DownloadBuilder> {

        final String dirPath;
        final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }
    }
}
