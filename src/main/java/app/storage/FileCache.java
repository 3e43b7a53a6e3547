package app.storage;

import android.app.Application;

import app.timing.Md5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The SDK's download cache: each url's body in <cacheDir>/talrinix/<md5 of the url>, and its
 * response headers beside it under the "-header" suffix, one "Name: value" a line.
 */
public class FileCache {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static File getFile(Application app, String url, String suffix) {
        File dir = new File(app.getCacheDir(), "talrinix");
        dir.mkdirs();
        return new File(dir, Md5Util.md5Hex(url) + (suffix == null ? "" : suffix));
    }

    public static boolean isCached(Application app, String url) {
        return getFile(app, url, null).exists();
    }

    public static void delete(Application app, String url, String suffix) {
        getFile(app, url, suffix).delete();
    }

    /**
     * The value of the named header (any case) in a header file, or null when it has none.
     */
    public static String readHeader(File file, String name) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
            return null;
        } finally {
            reader.close();
        }
    }
}
