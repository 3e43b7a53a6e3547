package app.tracking;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.interfaces.DownloadProgressListener;

/**
 * Logs how far the offerwall bundle download is.
 */
public class BundleProgressListener implements DownloadProgressListener {

    public final Context context;

    public BundleProgressListener(Context context) {
        this.context = context;
    }

    @Override
    public void onProgress(long bytesDownloaded, long totalBytes) {
        Log.d("Adjoe", "bundle download " + bytesDownloaded + "/" + totalBytes);
    }
}
