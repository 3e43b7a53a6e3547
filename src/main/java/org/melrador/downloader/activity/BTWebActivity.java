/*
 * Shows a web page in its own activity and lets scripts on that page ask the app to start a
 * download or close the screen. launch packs the url, closable flag and offer id into an Intent,
 * starts the activity and reports an analytics event. onCreate reads those extras back, loads the
 * page and registers a JsBridge whose callback is this activity, so page calls arrive at
 * onDownloadRequested and onBack. The web view is paused, resumed and destroyed together with the
 * activity.
 */
package org.melrador.downloader.activity;

import app.analytics.AnalyticsSdk;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;


import com.insta.rewards.R;

import app.rewards.dialog.DownloadTipsPopup;
import app.util2.AndroidUtil;
import app.webview3.JsBridge;
import app.webview3.JsBridgeCallback;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.ui.BaseActivity;
import org.melrador.downloader.view.BaseWebView;

public class BTWebActivity extends BaseActivity implements JsBridgeCallback {
    public View containerView;
    public BaseWebView webView;
    public ImageView closeButton;
    public JsBridge jsBridge;
    public String url;
    public boolean closable;
    public DownloadTipsPopup popupWindow;

    /**
     * With a null context the application context is used instead; the analytics extra joins page
     * and url with a comma, so sourcePage "home" and url "u" give "home,u".
     */
    public static void launch(Context context, String sourcePage, String url, String offerId, boolean closable) {
        if (context == null) {
            context = AndroidUtil.getApplication();
        }

        Intent intent = new Intent(context, BTWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("closable", closable);
        intent.putExtra("offerId", offerId);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

        String extra = String.format("%s,%s", sourcePage, url);
        AndroidUtil.logLong("BTWebActivity offerId:" + offerId + " url:" + url, false);
        AnalyticsSdk.reportEvent("showWebViewPage", "webviewPage", null, extra);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        popupWindow = new DownloadTipsPopup(this, AndroidUtil.dpToPx(this, 50.0F), false);
        popupWindow.sourcePage = "webview";

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        intent.getStringExtra("offerId");
        // A missing extra gives false, which hides the close button below.
        closable = intent.getBooleanExtra("closable", false);

        containerView = findViewById(R.id.container);
        webView = findViewById(R.id.webview);
        webView.loadUrl(url);

        // Expose the JS bridge to the page and route its callbacks to this activity
        jsBridge = new JsBridge();
        BaseWebView view = webView;
        if (view != null) {
            jsBridge.callback = this;
            jsBridge.webView = view;
            // callback and webView are set before the bridge is exposed under its interfaceName,
            // so the first call from the page already reaches this activity.
            view.addJavascriptInterface(jsBridge, jsBridge.interfaceName);
        }

        closeButton = findViewById(R.id.close);
        closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDownloadRequested(final String url, String bundle, String icon, String name) {
        // Methods exposed through addJavascriptInterface run off the UI thread, so the popup is
        // posted to the main thread and drops down from containerView.
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAsDropDown(containerView);
            }
        });

        AnalyticsSdk.reportEvent("clickDownloadButton", "webviewPage", null, String.format("%s, %s, %s", url, bundle, name));
        DLManager manager = DLManager.getInstance();
        // The download is queued on the shared DLManager with a null first argument and the name,
        // icon, url and bundle passed in from the page.
        manager.addDownload(null, name, icon, url, bundle);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed only after the activity's own teardown.
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused and resumed in step with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
