package app.webview;

import com.talrinix.sdk.cwv.CustomActivity;

import java.util.HashMap;

/**
 * Event params holding only "error": the web view id was not found. The activity is not kept.
 */
public class WebViewNotFoundError extends HashMap<String, Object> {

    public WebViewNotFoundError(CustomActivity activity, int id) {
        put("error", String.format("webview %d not found", id));
    }
}
