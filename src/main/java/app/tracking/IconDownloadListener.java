package app.tracking;

import android.content.Context;

import java.util.Map;

/**
 * Keeps a downloaded icon under its package name.
 */
public class IconDownloadListener extends ApiResponseHandler {

    public final Map icons;
    public final String packageName;

    public IconDownloadListener(Context context, Map icons, String packageName) {
        super(context);
        this.icons = icons;
        this.packageName = packageName;
    }

    @Override
    public void onResponse(byte[] response) {
        icons.put(packageName, response);
    }
}
