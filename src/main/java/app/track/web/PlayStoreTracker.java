package app.track.web;

import app.util2.AndroidUtil;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import app.position.PositionManager;
import app.report.ReportHelper;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.web.InterceptWebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringUtil;

/**
 * 商店追踪类
 */
public class PlayStoreTracker {
    public static final String TAG = "b";
    /**
     * Holds at most one tracking WebView. A new track reports the previous one as still running
     * and destroys it first.
     */
    public InterceptWebView trackerView;
    public int accountId;

    public PlayStoreTracker(int accId) {
        accountId = accId;
    }

    /**
     * 打开google play，包名为空时返回false
     *
     * @param pkgName app包名
     * @return 包名为空时返回false，否则返回true
     */
    public final boolean openGooglePlay(String pkgName) {
        // Returns false only for a null or empty package name. In every other case track goes on
        // to the tracker URL.
        JSONObject event = null;

        boolean isOpenGp = true;

        if (TextUtils.isEmpty(pkgName)) {
            isOpenGp = false;
            event = buildEvent("sdk_gp_open_package", pkgName, "openGp failed, package name is empty");
        } else {
            String url = StringUtil.concat("market://details?id=", pkgName);
            if (UrlOpener.open(AppContext.getApplication().getApplicationContext(), url)) {
                event = buildEvent("sdk_gp_open_package", pkgName, "");
            } else {
                // 打开失败时只上报，仍返回true
                event = buildEvent("sdk_gp_open_package", pkgName, "openGp failed, the store could not be opened");
            }

        }
        // buildEvent returns null on a JSONException; nothing is dispatched then.
        if (event != null) {
            ReportHelper.dispatchEvent(PositionManager.InstanceHolder.instance.getPositionData(accountId), event);
        }

        return isOpenGp;
    }

    /**
     * 打开追踪的url
     *
     * @param trackerUrl track地址
     * @param pkgName    app包名
     */
    public final void openTrackerUrl(final String pkgName, final String trackerUrl) {
        Logger.logInfoWithTag(TAG, String.format("openTrackerUrl trackerUrl:%s, pkgName: %s", trackerUrl, pkgName));
        // The start event is sent even for an empty trackerUrl, and is then followed by an error
        // event.
        JSONObject event = buildEvent("sdk_gp_track_start", trackerUrl, "");
        if (event != null) {
            ReportHelper.dispatchEvent(PositionManager.InstanceHolder.instance.getPositionData(accountId), event);
        }

        if (!TextUtils.isEmpty(trackerUrl)) {
            // WebView creation and loading are posted to the main thread, where WebView calls must
            // run.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Logger.logInfoWithTag(TAG, String.format("openTrackerUrl::run trackerUrl:%s, pkgName: %s", trackerUrl, pkgName));
                    if (trackerView != null) {
                        trackError("sdk_gp_track_error", trackerView.getUrl(), "track is running");
                    }

                    trackerView = new InterceptWebView(AppContext.getApplication().getApplicationContext());
                    // Asks that the tracker request not be answered from a cache.
                    HashMap<String, String> map = StringUtil.createHeaders("Cache-Control", "no-cache");
                    trackerView.setWebViewClient(new TrackerWebViewClient(AppContext.getApplication().getApplicationContext(), pkgName));
                    trackerView.loadUrl(trackerUrl, map);
                }
            };
            AndroidUtil.runOnMainThread(r);
        } else {
            trackError("sdk_gp_track_error", trackerUrl, "trackerUrl is empty");
        }
    }

    /**
     * Holds the lock only while posting. The WebView work runs later on the main thread, outside
     * the lock.
     */
    public synchronized void track(String pkgName, String trackerUrl) {
        Logger.logInfoWithTag(TAG, String.format("handle pkgName: %s, trackerUrl: %s", pkgName, trackerUrl));
        // 首先打开google play，包名不为空时再尝试打开跟踪URL
        if (openGooglePlay(pkgName)) {
            openTrackerUrl(pkgName, trackerUrl);
        }
    }

    /**
     * Does nothing when no view is held. Nulling the reference lets the next track start without a
     * "track is running" error.
     */
    public final void clearWebView() {
        if (trackerView != null) {
            trackerView.clearCache(true);
            trackerView.stopLoading();
            trackerView.destroy();
            trackerView = null;
        }
    }

    /**
     * Every error destroys the current view before it is reported, so an error ends the whole
     * track.
     */
    public final void trackError(String event, String url, String cause) {
        Logger.logInfoWithTag(TAG, "trackError, cause: " + cause);
        clearWebView();
        JSONObject trackError = buildEvent(event, url, cause);
        if (trackError != null) {
            ReportHelper.dispatchEvent(PositionManager.InstanceHolder.instance.getPositionData(accountId), trackError);
        }
    }

    public class TrackerWebViewClient extends WebViewClient {

        public TrackerWebViewClient(Context context, String pkgName) {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logInfoWithTag(TAG, String.format("onPageFinished, %s", url));
            // Reaching the https details page ends the track. market: links are rewritten to this
            // form in shouldOverrideUrlLoading.
            if (url.startsWith("https://play.google.com/store/apps/details?")) {
                // 到达商店详情页，停止追踪
                Logger.logInfoWithTag(TAG, "trackStop, url: " + url);
                clearWebView();
                JSONObject event = buildEvent("sdk_gp_track_end", url, "");
                if (event != null) {
                    ReportHelper.dispatchEvent(PositionManager.InstanceHolder.instance.getPositionData(accountId), event);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logInfoWithTag(TAG, String.format("onPageStarted, %s", url));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.logInfoWithTag(TAG, String.format("onReceivedError, failingUrl:%s, description:%s", failingUrl, description));
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Loading is stopped first; trackError then destroys the view.
            view.stopLoading();
            trackError("sdk_gp_track_error", failingUrl, String.format("onReceivedError, errorCode:%d, description:%s", errorCode, description));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Logger.logInfoWithTag(TAG, String.format("onReceivedHttpError, code: %d, url:%s", errorResponse.getStatusCode(), request.getUrl().toString()));
            }
            super.onReceivedHttpError(view, request, errorResponse);

            // Below Lollipop the status and URL are not read, so the report carries code -1 and no
            // URL.
            int code = -1;
            String url = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                code = errorResponse.getStatusCode();
                url = request.getUrl().toString();
            }
            PlayStoreTracker.this.trackError("sdk_gp_track_error", url, String.format("onReceivedHttpError, errorCode:%d", code));
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.logInfoWithTag(TAG, "onReceivedSslError");

            super.onReceivedSslError(view, handler, error);

            // Below Lollipop the report carries code -1 and no URL.
            int code = -1;
            String url = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                code = error.getPrimaryError();
                url = error.getUrl();
            }
            PlayStoreTracker.this.trackError("sdk_gp_track_error", url, String.format("onReceivedSslError, errorCode:%d", code));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only logs the URL. Below Lollipop the URL stays null, and the decision is left to
            // the superclass.
            String url = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            }

            Logger.logInfoWithTag(TAG, String.format("shouldOverrideUrlLoading, request.url: %s", url));
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logInfoWithTag(TAG, String.format("shouldOverrideUrlLoading %s", url));
            super.shouldOverrideUrlLoading(view, url);
            HashMap<String, String> map = StringUtil.createHeaders("Cache-Control", "no-cache");
            Uri uri = Uri.parse(url);
            if ("market".equals(uri.getScheme())) {
                view.loadUrl(StringUtil.newBuilder("https://play.google.com/store/apps/details?").append(uri.getEncodedQuery()).toString());
            } else {
                view.loadUrl(url, map);
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.logInfoWithTag(TAG, String.format("onReceivedError, request.url:%s, error: %s", request.getUrl().toString(), error.getDescription()));
            }
            super.onReceivedError(view, request, error);
            // Below Marshmallow the report carries code -1 and no URL.
            int code = -1;
            String url = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                code = error.getErrorCode();
                url = request.getUrl().toString();
            }
            PlayStoreTracker.this.trackError("sdk_gp_track_error", url, String.format("onReceivedError, errorCode:%d", code));
        }
    }

    /**
     * 建立报告事件
     *
     * @param event   事件类型
     * @param url     report url
     * @param message 报告的信息
     * @return JsonObject，出错时返回null
     */
    public final JSONObject buildEvent(String event, String url, String message) {
        JSONObject jsonEvent = null;
        try {
            jsonEvent = new JSONObject();
            jsonEvent.put("event", event);
            jsonEvent.put("tid", "sdk");

            JSONObject dataJson = new JSONObject();
            if (!TextUtils.isEmpty(message)) {
                dataJson.put("error", message);
            }
            if (!TextUtils.isEmpty(url)) {
                dataJson.put("url", url);
            }

            if (dataJson.length() > 0) {
                jsonEvent.put("data", dataJson);
            }
        } catch (JSONException e) {
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            jsonEvent = null;
        }


        return jsonEvent;
    }
}
