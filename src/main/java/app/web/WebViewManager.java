/*
 * Tracks end-card web views, their JS bridges and event listeners, all keyed by an integer ecid in
 * three concurrent maps on one shared instance. Bridge messages come in through
 * JsBridgeEventHandler, which reloads the end card's URL on "reload" and forwards every other
 * event to the listener for that ecid. Show, close and click reports are sent through the bridge
 * registered for the ecid; when that bridge is missing, show and close dispatch a failure event
 * instead. releaseEcid detaches a view and zeroes its ids, and setPid rebinds them.
 */
package app.web;

import app.util2.AndroidUtil;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.timing.CallerInfo;
import app.timing.Logger;
import app.config.model.AdConfig;
import app.report.ReportHelper;
import app.position.EndCardManager;
import app.position.PositionManager;
import app.position2.PositionCacheManager;
import app.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WebViewManager {
    public static final String TAG = WebViewManager.class.getSimpleName();

    private WebViewManager() {
    }

    public static final class EcWebViewManagerHolder {
        public static final WebViewManager INSTANCE = new WebViewManager();
    }

    /**
     * These maps are indexed by the same ecid, so an entry in one usually has partners in the
     * others.
     */
    public Map<Integer, InterceptWebView> webViews = new ConcurrentHashMap<>();
    public Map<Integer, JsBridge> jsBridges = new ConcurrentHashMap<>();
    public Map<Integer, EventListener> eventListeners = new ConcurrentHashMap<>();

    public interface EventListener {
        void onEvent(String eventName, JSONObject params);
    }

    /**
     * Each handler is bound to one ecid and looks up the shared instance for every message.
     */
    public static class JsBridgeEventHandler implements JsBridge.MessageListener {
        public int ecid;

        public JsBridgeEventHandler(int ecid) {
            this.ecid = ecid;
        }

        @Override
        public void onMessage(String eventName, JSONObject params) {
            try {
                if ("reload".equals(eventName)) {
                    // The reload URL is the end card's group value for this ecid; reloadUrl
                    // ignores it when it is empty.
                    EcWebViewManagerHolder.INSTANCE.reloadUrl(ecid, EndCardManager.EndCardManagerHolder.INSTANCE.getEndCard(ecid).group);
                } else {
                    if (EcWebViewManagerHolder.INSTANCE.eventListeners.containsKey(ecid)) {
                        EcWebViewManagerHolder.INSTANCE.eventListeners.get(ecid).onEvent(eventName, params);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing end card, is reported with no position instead
                // of being thrown to the bridge.
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }
    }

    /**
     * The listener is removed, but the bridge and view stay in their maps with their ids reset to
     * 0. Detaching the view from its parent lets it be added to another container later.
     */
    public void releaseEcid(int ecid) {
        Logger.logInfoWithTag("EcWebView", String.format("release ecid: %d", ecid));
        if (eventListeners != null && eventListeners.containsKey(ecid)) {
            eventListeners.remove(ecid);
        }
        if (jsBridges != null && jsBridges.containsKey(ecid)) {
            jsBridges.get(ecid).setPid(0);
            jsBridges.get(ecid).setEcId(0);
        }

        if (webViews != null && webViews.containsKey(ecid)) {
            webViews.get(ecid).setPosId(0);
            if (webViews.get(ecid).getParent() != null) {
                ((ViewGroup) webViews.get(ecid).getParent()).removeView(webViews.get(ecid));
            }
        }
    }

    /**
     * The view's position id is updated only when a bridge also exists for the ecid.
     */
    public void setPid(int ecid, int pid) {
        Logger.logInfoWithTag(TAG, String.format("setPid, ecid: %d, posid: %d", ecid, pid));
        if (jsBridges != null && jsBridges.containsKey(ecid)) {
            jsBridges.get(ecid).setPid(pid);
            if (webViews != null && webViews.containsKey(ecid)) {
                webViews.get(ecid).setPosId(pid);
            }
        }
    }

    /**
     * An unknown ecid or an empty URL returns before anything is posted to the main thread.
     */
    public void reloadUrl(final int ecid, final String url) {
        final InterceptWebView webView = webViews.get(ecid);
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Logger.logInfoWithTag(TAG, String.format("reload start, ecid: %d, url: %s ", ecid, url));
                // This checks the map again because the view can be released or replaced between
                // posting and running; the view looked up here is used, not the one captured
                // above.
                if (webViews != null && webViews.containsKey(ecid)) {
                    InterceptWebView ecWebView = webViews.get(ecid);
                    ecWebView.loadUrl(url);
                    // Clearing history after loading the new URL stops back navigation from
                    // returning to the previous page.
                    ecWebView.clearHistory();
                }
                Logger.logInfoWithTag(TAG, String.format("reload end, ecid: %d, url: %s ", ecid, url));
            }
        };
        AndroidUtil.runOnMainThread(task);
    }


    public void reportEcShow(AdConfig endCard, String eventName) {
        Logger.logInfoWithTag(TAG, String.format("reportEcShow, event: %s", eventName));
        // The endCard's depth field is the ecid key used here.
        if (jsBridges == null || endCard == null || !jsBridges.containsKey(endCard.depth)) {
            // The first failing check sets the cause; for example, a depth of 3 with no bridge
            // gives "can not found ecid 3 in jsbridges".
            String cause = "";
            if (jsBridges == null) {
                cause = "jsbridges invalid";
            } else if (endCard == null) {
                cause = "pos invalid";
            } else if (!jsBridges.containsKey(endCard.depth)) {
                cause = String.format("can not found ecid %d in jsbridges", endCard.depth);
            }
            final String finalCause = cause;
            // The failure is reported as an "ec_open_fail" event whose "error" entry holds the
            // cause.
            ReportHelper.dispatchEvent(endCard, Utils.buildEvent(endCard, "ec_open_fail", new HashMap<String,
                    Object>() {
                {
                    put("error", finalCause);
                }
            }));
            Logger.logInfoWithTag(TAG, String.format("reportEcShow failed, event: %s, cause: %s", eventName, cause));
            return;
        }
        Logger.logInfoWithTag(TAG, String.format("reportEcShow event: %s posid: %d ecid: %d", eventName,
                endCard.unitId, endCard.depth));
        jsBridges.get(endCard.depth).reportShowEvent(endCard, eventName);
    }


    public void reportEcClose(AdConfig endCard, String eventName, long duration) {
        Logger.logInfoWithTag("EcWebView", String.format("reportEcClose, event: %s", eventName));
        // Uses the same checks and cause messages as reportEcShow, but dispatches "ec_close_fail".
        if (jsBridges == null || endCard == null || !jsBridges.containsKey(endCard.depth)) {
            String cause = "";
            if (jsBridges == null) {
                cause = "jsbridges invalid";
            } else if (endCard == null) {
                cause = "pos invalid";
            } else if (!jsBridges.containsKey(endCard.depth)) {
                cause = String.format("can not found ecid %d in jsbridges", endCard.depth);
            }
            final String finalCause = cause;
            ReportHelper.dispatchEvent(endCard, Utils.buildEvent(endCard, "ec_close_fail", new HashMap<String,
                    Object>() {
                {
                    put("error", finalCause);
                }
            }));
            Logger.logInfoWithTag("EcWebView", String.format("reportEcClose failed, event: %s, cause: %s", eventName,
                    cause));
            return;
        }
        // The duration is passed unchanged to the bridge's close tracking.
        jsBridges.get(endCard.depth).sendCloseTrack(endCard, eventName, duration);
    }

    /**
     * Clicks go through the bridge registered under the end card's ecid.
     */
    public class PosClickListener implements InterceptWebView.TouchListener {
        /**
         * This ecid selects the bridge that receives the click report.
         */
        public final int ecid;

        public PosClickListener(int ecid) {
            this.ecid = ecid;
        }

        @Override
        public void onAreaTouched(String posKey, float x, float y) {
            // The touched area's key is turned into a position id through the position cache.
            Integer posId = PositionCacheManager.getInstance().getPosId(posKey);
            AdConfig posData = null;
            if (posId != null) {
                posData = PositionManager.InstanceHolder.instance.getPositionData(posId);
            }
            // unknown key or position: fall back to the default position 0
            if (posData == null) {
                posData = PositionManager.InstanceHolder.instance.getPositionData(0);
            }

            // Clicks for an ecid with no bridge are dropped without a report.
            JsBridge jsBridge = jsBridges.get(ecid);
            if (jsBridge != null) {
                jsBridge.reportClickPosition(posData, "sdk_pos_click", posKey, x, y);
            }
        }

    }

    public InterceptWebView getWebView(int webViewId) {

        return webViews.get(webViewId);
    }


    /**
     * The result is the bridge's closeHidden flag, and false when no bridge is registered for the
     * ecid.
     */
    public boolean isBridgeReady(int ecid) {
        boolean isBridgeReady = false;
        if (jsBridges != null && jsBridges.containsKey(ecid)) {
            isBridgeReady = jsBridges.get(ecid).closeHidden;
        }
        return isBridgeReady;
    }


    /**
     * This callback pair gives the result of a load: onLoad on success, or onError with a message.
     */
    public interface LoadListener {
        void onLoad();

        void onError(String error);
    }
}
