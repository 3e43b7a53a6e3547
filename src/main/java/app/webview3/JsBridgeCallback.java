package app.webview3;

/**
 * Actions that a JsBridge forwards from legacy-format messages: download requests and back
 * navigation.
 */
public interface JsBridgeCallback {
    void onDownloadRequested(String url, String bundle, String icon, String name);

    void onBack();
}
