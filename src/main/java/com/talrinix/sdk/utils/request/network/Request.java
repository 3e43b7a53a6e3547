package com.talrinix.sdk.utils.request.network;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.core.ads.utils.request.http.HttpHeaders;
import sdk.core.ads.utils.request.http.HttpResponse;
import sdk.core.ads.utils.request.http.RequestBody;
import sdk.core.ads.utils.request.http.ResponseBody;

/**
 * An HTTP POST: the Builder holds the request; performRequest sends it (on a background thread
 * when isAsync is set or when called on the main thread) and hands the response or the error to
 * the callback.
 */
public class Request {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface Callback {
        void onRequestSuccess(HttpResponse response);

        void onRequestFailed(String error);
    }

    public static class Builder {
        public String url;
        public HttpHeaders headers;
        public RequestBody body;
        public int connectTimeout;
        public int readTimeout;
        public boolean followRedirects;
        public boolean retryOnFailure;
        public boolean isAsync;
        public Callback callback;

        public void performRequest(Context context) {
            if (isAsync || Looper.myLooper() == Looper.getMainLooper()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        send();
                    }
                });
            } else {
                send();
            }
        }

        public void send() {
            HttpResponse response;
            try {
                response = connect();
            } catch (IOException e) {
                if (!retryOnFailure) {
                    if (callback != null) {
                        callback.onRequestFailed(e.toString());
                    }
                    return;
                }
                try {
                    response = connect();
                } catch (IOException e2) {
                    if (callback != null) {
                        callback.onRequestFailed(e2.toString());
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.onRequestSuccess(response);
            }
        }

        public HttpResponse connect() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setInstanceFollowRedirects(followRedirects);
            if (headers != null) {
                for (Map.Entry<String, List<String>> header : headers.headers.entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            connection.setDoOutput(true);
            try {
                OutputStream out = connection.getOutputStream();
                try {
                    if (body != null && body.content != null) {
                        out.write(body.content);
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            }
            int code = connection.getResponseCode();
            return new HttpResponse(code, new ResponseBody(code < 400 ? connection.getInputStream() : connection.getErrorStream()));
        }
    }
}
