package app.internal.core.webview;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.config.model.AdConfig;
import app.position.PositionManager;
import app.report.ReportHelper;
import app.util.Utils;
import app.web.InterceptWebView;
import app.web.JsBridge;
import app.web.MessageDispatcher;

import com.talrinix.sdk.cwv.CustomActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web views pages open with loadWv, each under its id, with their bridges, the CustomActivity
 * showing each, and the container of the CustomActivity on screen.
 */
public class WebViewManager {
    public static final String TAG = WebViewManager.class.getSimpleName();

    public static final class Holder {
        public static final WebViewManager instance = new WebViewManager();
    }

    public Map<Integer, InterceptWebView> webViews = new ConcurrentHashMap<>();
    public Map<Integer, JsBridge> jsBridges = new ConcurrentHashMap<>();
    public Map<Integer, CustomActivity> activities = new ConcurrentHashMap<>();
    public RelativeLayout container;

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }

    /**
     * Reports an sdk_wv_* event of a web view with the position that opened it.
     */
    public void sendEvent(int id, String event, Map<String, Object> params) {
        InterceptWebView webView = webViews.get(id);
        AdConfig pos = webView == null ? null : PositionManager.InstanceHolder.instance.getPositionData(webView.getPosId());
        ReportHelper.dispatchEvent(pos, Utils.buildEvent(pos, event, params));
    }

    /**
     * Drops the web view, its bridge and its activity entry, and destroys it.
     */
    public void release(int id) {
        jsBridges.remove(id);
        activities.remove(id);
        MessageDispatcher.MessageDispatcherHolder.INSTANCE.channels.remove(id);
        InterceptWebView webView = webViews.remove(id);
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }
}
