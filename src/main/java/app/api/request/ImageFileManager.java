/*
 * Queues image URLs, downloads each one to a file under the app's external files directory and
 * reports the result to the callbacks registered for it. loadImage and startDownload post
 * ImageCallbackTask and ImageDownloadTask to one SerialExecutor. Those tasks share the entries
 * list, which sets the download order, and the entriesByUrl map, which finds an entry by its URL.
 * Entries are added to both in ImageCallbackTask and removed from both in removeEntry.
 */
package app.api.request;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util2.AndroidUtil;
import app.util.concurrent.SerialExecutor;

public class ImageFileManager {
    public static volatile ImageFileManager instance; //singleton

    public SerialExecutor executor = new SerialExecutor();

    public List<ImageEntry> entries = new ArrayList<>(); //entry list
    public Map<String, ImageEntry> entriesByUrl = new HashMap<String, ImageEntry>(); //url-entry map

    /**
     * Writes at quality 100, which PNG ignores because it is lossless, and returns what compress
     * reports; the stream is closed on every path.
     */
    boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, String filePath) {
        // A file that can't be opened, written or closed counts as not saved.
        try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //entry for manage callback and file path
    public static class ImageEntry {
        public String url;
        public String filePath;
        public List<ResultCallback> callbacks = new ArrayList<>();

        public ImageEntry(String url) {
            this.url = url;
        }

        /**
         * Every callback receives the same path and error. A null callback ends the loop, so
         * callbacks after it are not called.
         */
        public void notifyCallbacks(String error) {
            Iterator<ResultCallback> it = callbacks.iterator();
            while (it.hasNext()) {
                ResultCallback callback = it.next();
                if (callback == null) {
                    break;
                }
                log(new StringBuilder().append("do callback url:").append(url).append(" filePath:").append(filePath).toString());
                callback.onResult(filePath, error);
            }
        }
    }

    /**
     * 回调
     */
    public interface ResultCallback {
        /**
         * @param error 拉取任务执行失败的时候不为空
         */
        void onResult(String filePath, String error);
    }

    static public ImageFileManager getInstance() {
        // The unsynchronized volatile read serves the common case; the synchronized block checks
        // again so that only one instance is created.
        ImageFileManager temp = instance;
        if (temp != null) {
            return temp;
        }

        synchronized (ImageFileManager.class) {
            if (instance != null) {
                return instance;
            }

            instance = new ImageFileManager();
        }

        return instance;
    }

    public void loadImage(String url, ResultCallback callback) {
        executor.execute(new ImageCallbackTask(this, url, callback));
    }

    public static void startDownload(ImageFileManager manager) {
        manager.executor.execute(new ImageDownloadTask(manager));
    }


    /**
     * A URL with no entry is ignored, so a second removal does nothing.
     */
    public static void removeEntry(ImageFileManager manager, String url) {
        ImageEntry entry = manager.entriesByUrl.get(url);
        if (entry != null) {
            manager.entries.remove(entry);
            manager.entriesByUrl.remove(url);
        }
    }

    public static String getImageDir(ImageFileManager manager) {
        // Files go in an Insta Rewards folder under the app's external files image directory,
        // which is created on first use. The returned path ends with a slash so a file name can be
        // appended directly.
        String dirPath = AndroidUtil.getApplication().getExternalFilesDir("image").getPath() + "/Insta Rewards/";
        File directory = new File(dirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return dirPath;
    }

    public static void log(String text) {
        AndroidUtil.logLong("ImgFileManager " + text, false);
    }

    public interface DownloadCallback {
        void onDownload(Bitmap bitmap, String error);
    }
}
