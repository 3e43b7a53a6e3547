package app.timing.landing;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.position.PositionManager;
import app.report.ReportHelper;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.util2.AndroidUtil;

/**
 * Opens an ad's landing page in the browser, and follows its tracker url in a hidden web view
 * until the redirects reach the jump url or, when there is none, until the page finishes loading.
 */
public class LandingOpener {
    public int posId;

    public LandingOpener(int posId) {
        this.posId = posId;
    }

    public void open(final String url, final String trackerUrl, final String jumpUrl) {
        try {
            AndroidUtil.openBrowser(AppContext.getApplication(), url);
        } catch (Exception e) {
            ReportHelper.reportError(PositionManager.InstanceHolder.instance.getPositionData(posId), e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
        if (TextUtils.isEmpty(trackerUrl)) {
            return;
        }
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WebView tracker = new WebView(AppContext.getApplication());
                tracker.setWebViewClient(new WebViewClient() {
                    private boolean destroyed;

                    @Override
                    public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                        if (!destroyed && !TextUtils.isEmpty(jumpUrl) && pageUrl.startsWith(jumpUrl)) {
                            destroyed = true;
                            view.stopLoading();
                            view.destroy();
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String pageUrl) {
                        if (!destroyed && TextUtils.isEmpty(jumpUrl)) {
                            destroyed = true;
                            view.stopLoading();
                            view.destroy();
                        }
                    }
                });
                tracker.loadUrl(trackerUrl);
            }
        });
    }
}
