package app.timing;

import android.app.Application;

import app.storage.FileCache;
import app.util.Utils;
import app.util.charset.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Fetches a url (GET, redirects followed) into the FileCache: the body, and the response headers
 * under the "-header" suffix.
 */
public class Downloader {

    /**
     * The downloaded file, or null when the request fails or does not answer 200.
     */
    public static File download(String url) {
        Application app = AppContext.getApplication();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.logError(String.format("download %s failed, response code: %d", url, connection.getResponseCode()));
                return null;
            }
            StringBuilder headers = new StringBuilder();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        headers.append(header.getKey()).append(": ").append(value).append('\n');
                    }
                }
            }
            File file = FileCache.getFile(app, url, null);
            write(file, Utils.readStreamBytes(connection.getInputStream()));
            write(FileCache.getFile(app, url, "-header"), headers.toString().getBytes(Charsets.UTF8));
            return file;
        } catch (IOException e) {
            Logger.logError(String.format("download %s failed, %s", url, e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void write(File file, byte[] content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }
}
