// Stand-in for an Adjoe SDK internal (io.adjoe.sdk.t0, a minified name), which no registry serves: opens a campaign's tracking link in a hidden WebView and reports the page's JavaScript dialogs.
package io.adjoe.sdk;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Arrays;

public class t0 {

    /** Where a tracking link was opened from. */
    public enum e_2 { AUTO }

    /** Loads url in a hidden WebView inside container. */
    public static void a(String url, FrameLayout container, String appId, String clickUuid, String creativeSetUuid,
            String targetingGroup, e_2 type, f_2 tracker) {
        container.post(() -> {
            WebView webView = new WebView(container.getContext());
            webView.setVisibility(View.GONE);
            container.addView(webView);
            webView.loadUrl(url);
        });
    }

    /** Receives the JavaScript dialogs of a tracking page. */
    public static class f_2 {

        public static void e(f_2 tracker, String dialog, WebView view, String url, Object[] args) {
            Log.d("Adjoe", dialog + " on " + url + ": " + Arrays.toString(args));
        }
    }
}
