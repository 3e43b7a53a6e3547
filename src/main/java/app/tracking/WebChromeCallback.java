package app.tracking;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * {@link WebChromeClient} that reports JavaScript dialogs to the given handler and cancels them.
 */
public class WebChromeCallback extends WebChromeClient {

    public final io.adjoe.sdk.t0.f_2 tracker;

    public WebChromeCallback(io.adjoe.sdk.t0.f_2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Each dialog is passed to the tracker and then cancelled. Page script sees a dismissed
        // alert, false from confirm, and null from prompt.
        io.adjoe.sdk.t0.f_2.e(tracker, "onJsAlert", view, url, new Object[]{message});
        result.cancel();
        // return true to have webview report that the alert has been handled
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        io.adjoe.sdk.t0.f_2.e(tracker, "onJsConfirm", view, url, new Object[]{message});
        result.cancel();
        // return true to have webview report that the confirmation window has been handled
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        io.adjoe.sdk.t0.f_2.e(tracker, "onJsPrompt", view, url, new Object[]{message, defaultValue});
        result.cancel();
        // return true to have webview report that the prompt has been handled
        return true;
    }
}
