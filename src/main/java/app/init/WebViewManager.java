/*
 * Turns on WebView remote debugging and logs before and after; ConfigSuccessTask posts it to the
 * main thread for debug configs above API 19.
 */
package app.init;

import android.webkit.WebView;

import app.timing.Logger;

public final class WebViewManager implements Runnable {

    @Override
    public void run() {
        String tag = SdkInitializer.TAG;
        Logger.logInfoWithTag(tag, "webview open debug mode start");
        WebView.setWebContentsDebuggingEnabled(true);
        Logger.logInfoWithTag(tag, "webview open debug mode end");
    }

}
