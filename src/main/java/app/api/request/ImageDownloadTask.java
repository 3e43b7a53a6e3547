/*
 * Runs one download pass. It takes the oldest queued image entry and either serves it from a file
 * already on disk or fetches it with Glide and saves it. It then notifies the entry's callbacks,
 * removes the entry and queues the next pass. Because every pass ends by calling startDownload
 * again, passes repeat until the list is empty, and run then returns at once. The file name comes
 * from Md5Util.md5Hex of the URL, so a URL whose image was saved once is served from disk
 * afterwards.
 */
package app.api.request;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.ExecutionException;

import app.timing.Md5Util;
import app.util2.AndroidUtil;

public class ImageDownloadTask implements Runnable {//download saved as
    public final ImageFileManager manager;


    public ImageDownloadTask(ImageFileManager manager) {
        this.manager = manager;
    }

    @SuppressLint("CheckResult")
    @Override
    public void run() {
        // Each registration and each finished pass queues a pass, so a pass can find the list
        // already emptied by an earlier one.
        if (manager.entries.size() <= 0) {
            return;
        }
        //do download
        final ImageFileManager.ImageEntry entry = manager.entries.get(0); //get first entry to download
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String filePath = ImageFileManager.getImageDir(manager) + Md5Util.md5Hex(entry.url) + ".jpg";
        if (entry.url.toLowerCase().contains(".png")) {
            format = Bitmap.CompressFormat.PNG;
            filePath = ImageFileManager.getImageDir(manager) + Md5Util.md5Hex(entry.url) + ".png";
        }
        final Bitmap.CompressFormat compressFormat = format;
        final String savePath = filePath;

        ImageFileManager.log(new StringBuilder().append("begin download url:").append(entry.url).append(" to filePath:").append(filePath).toString());
        // A cached file is reported with its path and a null error, and the network is not
        // contacted.
        if (new File(filePath).exists()) {
            ImageFileManager.log("exist file: " + filePath);
            entry.filePath = filePath;
            entry.notifyCallbacks(null);
            ImageFileManager.removeEntry(manager, entry.url);
            ImageFileManager.startDownload(manager);
        } else {
            ImageFileManager.log(new StringBuilder().append("start download url:").append(entry.url).append(" filePath:").append(filePath).toString());
            // This callback finishes the pass whatever the outcome: it removes the entry, so the
            // head of the list moves on, and it queues the next pass.
            ImageFileManager.DownloadCallback downloadCallback = new ImageFileManager.DownloadCallback() {
                @Override
                public void onDownload(Bitmap bitmap, String error) {
                    // On a failed download filePath stays null, so callbacks receive a null path
                    // together with the error text.
                    if (bitmap == null) {
                        ImageFileManager.log(new StringBuilder().append("fail download url:").append(entry.url).append(" error:").append(error).toString());
                        entry.notifyCallbacks(error);
                    } else {
                        ImageFileManager.log(new StringBuilder().append("success download url:").append(entry.url).append(" filePath:").append(savePath).toString());
                        boolean saveSuccess = manager.saveBitmapToFile(bitmap, compressFormat, savePath);
                        // If saving fails, filePath stays null and callbacks still get a null
                        // error.
                        if (saveSuccess) {
                            ImageFileManager.log(new StringBuilder().append("success save file url:").append(entry.url).append(" filePath:").append(savePath).toString());
                            entry.filePath = savePath;
                        } else {
                            ImageFileManager.log(new StringBuilder().append("fail save file url:").append(entry.url).append(" filePath:").append(savePath).toString());
                        }
                        entry.notifyCallbacks(null);
                    }
                    ImageFileManager.removeEntry(manager, entry.url);
                    ImageFileManager.startDownload(manager);
                }
            };
            downloadImageBitmap(manager, entry.url, downloadCallback);
        }
    }

    private void downloadImageBitmap(ImageFileManager manager, String url, final ImageFileManager.DownloadCallback callback) {
        // Empty and malformed URLs are reported synchronously through the same callback, so the
        // entry is still removed and the queue keeps moving.
        if (TextUtils.isEmpty(url)) {
            callback.onDownload(null, "url is empty");
            return;
        } else if (!URLUtil.isValidUrl(url)) {
            callback.onDownload(null, "url is invalid : " + url);
            return;
        }

        Application application = AndroidUtil.getApplication();

        try {
            // get() blocks this thread until Glide has loaded the bitmap at its original size.
            // Results reach the callback through GlideLoadListener, while exceptions thrown by
            // get() are only printed.
            Glide.with(application).asBitmap().load(url)
                    .listener(new GlideLoadListener(manager, callback))
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
