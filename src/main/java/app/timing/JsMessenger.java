package app.timing;

import android.webkit.WebView;

import app.util2.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's messages to its pages: a JSON object with a "type", posted to the page's window
 * (window.postMessage) on the main thread, as the app's own pages get theirs.
 */
public class JsMessenger {

    public static JSONObject createEvent(String type) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("type", type);
        return event;
    }

    public static String serialize(JSONObject message) {
        return message.toString();
    }

    /**
     * Does nothing without a web view or a message.
     */
    public static void send(final WebView webView, final String message) {
        if (webView == null || message == null) {
            return;
        }
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(String.format("window.postMessage(%s, '*')", message), null);
            }
        });
    }
}
