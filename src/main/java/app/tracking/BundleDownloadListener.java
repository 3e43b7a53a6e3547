package app.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

/**
 * Installs the downloaded offerwall bundle, then clears the downloading flag "ba", also on failure.
 */
public class BundleDownloadListener implements DownloadListener {

    public final Context context;
    public final String checksum;
    public final int version;

    public BundleDownloadListener(Context context, String checksum, int version) {
        this.context = context;
        this.checksum = checksum;
        this.version = version;
    }

    @Override
    public void onDownloadComplete() {
        try {
            AppDatabase.UsageTracker.installBundle(context, checksum, version);
        } catch (Exception e) {
            Log.w("Adjoe", "bundle not installed", e);
        }
        downloadEnded();
    }

    @Override
    public void onError(ANError error) {
        Log.w("Adjoe", "bundle download failed", error);
        downloadEnded();
    }

    private void downloadEnded() {
        ContentValues values = new ContentValues();
        values.put("ba", false);
        AppDatabase.put(context, values);
    }
}
