package org.melrador.downloader.activity.tracker;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util2.AndroidUtil;

/**
 * Fires the tracking URL of a task (track) and the trace URLs an offer page reports (report): one
 * GET each on a background thread, following http redirects. The answer is only logged; onDone,
 * when given, runs after it. An empty URL sends nothing.
 */
public class TrkManager {

    public static void track(String url, Runnable onDone) {
        send("track", url, onDone);
    }

    public static void report(String url, Runnable onDone) {
        send("report", url, onDone);
    }

    private static void send(final String kind, final String url, final Runnable onDone) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AndroidUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(60000);
                        AndroidUtil.logLong("TrkManager " + kind + " " + url + " answered " + connection.getResponseCode(), false);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    AndroidUtil.logLong("TrkManager " + kind + " " + url + " failed: " + e, false);
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }
}
