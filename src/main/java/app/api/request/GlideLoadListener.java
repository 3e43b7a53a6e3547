/*
 * Adapts a Glide bitmap load to ImageFileManager.DownloadCallback. A failure reaches the callback
 * as a null bitmap with the exception text, and a success as the bitmap with a null error. Both
 * methods return false, so Glide still hands the result to its target as usual.
 */
package app.api.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideLoadListener implements RequestListener<Bitmap> {
    public final ImageFileManager.DownloadCallback callback;

    public GlideLoadListener(ImageFileManager manager, ImageFileManager.DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        if (callback != null) {
            callback.onDownload(null, e.toString());
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = resource;
        if (callback != null) {
            callback.onDownload(bitmap, null);
        }
        return false;
    }
}
