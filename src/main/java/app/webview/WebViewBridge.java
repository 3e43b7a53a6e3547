package app.webview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.internal.core.webview.WebViewManager;
import app.report.ReportHelper;
import app.timing.CallerInfo;
import app.util2.AndroidUtil;
import app.web.InterceptWebView;
import app.web.JsBridge;
import app.web.MessageDispatcher;

import com.talrinix.sdk.cwv.CustomActivity;

import org.json.JSONObject;

/**
 * A page's loadWv, showWv, hideWv, clearWv and closeWv: web views stacked over the app in
 * CustomActivity, each under the id the page gives ("id"), opened for a position ("pid", else
 * posId). loadWv also takes "url", "keep" and "forceload" (load again a web view that exists).
 */
public class WebViewBridge {
    public final int posId;

    public WebViewBridge(int posId) {
        this.posId = posId;
    }

    public static int getId(JSONObject data) {
        return data == null ? 0 : data.optInt("id");
    }

    public static int getParentId(JSONObject data) {
        return data == null ? 0 : data.optInt("pid");
    }

    /**
     * Runs on the main thread, where web views live.
     */
    public void handleCommand(final Context context, final String method, final JSONObject data) {
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final WebViewManager manager = WebViewManager.Holder.instance;
                final int id = getId(data);
                InterceptWebView webView = manager.webViews.get(id);
                CustomActivity activity = manager.activities.get(id);
                if ("loadWv".equals(method)) {
                    if (webView != null && !data.optBoolean("forceload")) {
                        return;
                    }
                    if (webView == null) {
                        webView = new InterceptWebView(context);
                        webView.setType("wv");
                        webView.setWvId(id);
                        webView.setPosId(getParentId(data) != 0 ? getParentId(data) : posId);
                        JsBridge jsBridge = new JsBridge();
                        jsBridge.attach(0, 0, webView);
                        jsBridge.setPid(webView.getPosId());
                        // the page's close-button commands go to the activity showing it
                        jsBridge.listener = new JsBridge.MessageListener() {
                            @Override
                            public void onMessage(String command, JSONObject params) {
                                CustomActivity shownIn = manager.activities.get(id);
                                if (shownIn != null) {
                                    shownIn.onEvent(command, params);
                                }
                            }
                        };
                        manager.webViews.put(id, webView);
                        manager.jsBridges.put(id, jsBridge);
                        MessageDispatcher.MessageDispatcherHolder.INSTANCE.registerChannel(id, webView);
                    }
                    webView.setIsKeep(data.optBoolean("keep"));
                    webView.setForceload(data.optBoolean("forceload"));
                    webView.loadUrl(data.optString("url"));
                } else if (webView == null) {
                    ReportHelper.reportError(null, String.format("%s failed, webview %d not found", method, id), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                } else if ("showWv".equals(method)) {
                    RelativeLayout container = manager.container;
                    if (container == null) {
                        Intent intent = new Intent(context, CustomActivity.class);
                        intent.putExtra("id", id);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                    // stacked under the close button of the CustomActivity on screen
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    }
                    webView.setVisibility(View.VISIBLE);
                    container.addView(webView, container.getChildCount() - 1, new RelativeLayout.LayoutParams(-1, -1));
                    CustomActivity shownIn = (CustomActivity) container.getContext();
                    manager.activities.put(id, shownIn);
                    manager.sendEvent(id, "sdk_wv_show", null);
                    shownIn.onEvent("showAt", data);
                } else if ("hideWv".equals(method)) {
                    webView.setVisibility(View.GONE);
                    if (activity != null) {
                        activity.onEvent("hideWv", data);
                    }
                } else if ("clearWv".equals(method)) {
                    manager.release(id);
                } else if ("closeWv".equals(method)) {
                    // the activity closes once it shows nothing but its close button
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    }
                    manager.activities.remove(id);
                    if (!webView.keep) {
                        manager.release(id);
                        manager.sendEvent(id, "sdk_wv_close", null);
                    }
                    if (activity != null) {
                        activity.onEvent("closeWv", data);
                    }
                }
            }
        });
    }
}
