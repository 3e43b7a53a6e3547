package app.webview;

import android.view.ViewGroup;

import app.internal.core.webview.WebViewManager;
import app.web.InterceptWebView;

import com.talrinix.sdk.cwv.CustomActivity;

import java.util.Map;

/**
 * Takes the web views shown in the activity off it: kept ones are only detached, the others
 * released.
 */
public class ClearWebViewsTask implements Runnable {
    public final CustomActivity activity;

    public ClearWebViewsTask(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WebViewManager manager = WebViewManager.Holder.instance;
        for (Map.Entry<Integer, CustomActivity> entry : manager.activities.entrySet()) {
            if (entry.getValue() != activity) {
                continue;
            }
            InterceptWebView webView = manager.webViews.get(entry.getKey());
            if (webView != null && webView.keep) {
                manager.activities.remove(entry.getKey());
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
            } else {
                manager.release(entry.getKey());
            }
        }
    }
}
