/*
 * Bridge callback for the offer-wall page: a back request closes the activity, and download
 * requests are ignored.
 */
package app.offerwall.web;

import app.webview3.JsBridgeCallback;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class WebCallback implements JsBridgeCallback {
    public final OWWebActivity activity;

    public WebCallback(OWWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype) {
    }

    @Override
    public void onBack() {
        activity.finish();
    }
}
