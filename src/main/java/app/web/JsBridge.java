/*
 * Connects the JavaScript of an ad web view to native SDK actions. attach registers the object as
 * the "sdk" JavaScript interface, records the position in MessageDispatcher and creates the
 * jsLoader, landingOpener and playStoreOpener helpers that later calls rely on, so it must run
 * first. Page scripts call postMessage with a JSON object {m, d}; the method is tried in turn by
 * handleMessage, the web view commands of jsLoader, handleCloseMessage and finally the listener.
 * handleMessage covers the init handshake, event tracking, opening an EC activity, relaying
 * messages between web views, opening links or Google Play, touch intercept areas and downloads.
 * The webLoaded and pendingShowReport flags let reportShowEvent hold back a show report until the
 * page has sent jsLoaded.
 */
package app.web;

import app.util2.AndroidUtil;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ads.talrinix.sdk.SdkRegistry;
import app.util.Utils;

import app.position.PositionManager;
import app.position2.PositionCacheManager;
import app.webview.WebViewBridge;
import app.timing.landing.LandingOpener;
import app.timing.JsMessenger;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.ConfigCache;
import app.timing.Downloader;
import app.timing.Scheduler;
import app.timing.Logger;
import app.timing.ReservedStub;
import app.timing.json.JsonBuilder;
import lib.timing.sdk.util.store.KeyValueStore;
import app.report.ReportHelper;
import app.config.model.AdConfig;
import app.config.model.ConfigData;
import app.track.web.PlayStoreTracker;
import app.text.StringUtil;
import app.event.bus.EventBus;

import com.talrinix.sdk.BTActivity;
import com.talrinix.sdk.ads.AdsHandleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one web view, which acts as a position page when sourceType is 0 and as an
 * EC page otherwise; that choice picks "pos" or "ec" names, events and sender ids throughout.
 */
public class JsBridge extends AdsEventReceiver {
    /**
     * Created in attach for the posId given there; runs the loadWv, showWv, hideWv, clearWv and
     * closeWv commands and the preload requests raised by intercept areas.
     */
    public WebViewBridge jsLoader;
    public int posId;
    /**
     * Sender id of an EC page: when sourceType is nonzero it replaces posId in broadcasts, so the
     * page does not receive its own messages; set through setEcId.
     */
    public int ecId;
    /**
     * Set when the show report of an EC page had to wait for jsLoaded; once a show is delivered,
     * this makes reportShowEvent also dispatch ec_open_later_success.
     */
    public boolean ecOpenLater = false;
    /**
     * True while a show report waits for the page; the jsLoaded branch of handleMessage replays it
     * as ec_open or pos_impr.
     */
    public boolean pendingShowReport = false;
    /**
     * Set only after the wv.init handshake completed and cleared when it throws; reportShowEvent
     * sends directly only while this is true.
     */
    public boolean webLoaded = false;
    /**
     * Set by hideClose when no listener is attached and cleared again by sendCloseTrack.
     */
    public boolean closeHidden = false;
    /**
     * Flipped to true at the start of openEc handling and back to false at its end, so a
     * concurrent openEc on this bridge is refused.
     */
    public AtomicBoolean ecOpening = new AtomicBoolean(false);
    public int sourceType;
    /**
     * Tag passed to the log calls of this class.
     */
    public static final String TAG = "c";
    // enables the wv.otherInit, wv.otherShow and wv.otherClose broadcasts
    public boolean otherEventEnabled = false;
    /**
     * attach casts the given web view, so the bridge only works with an InterceptWebView.
     */
    public InterceptWebView webView;
    /**
     * Keys are posId joined to the position's iconUrl as a string, e.g. posId 12 with iconUrl "x"
     * gives "12x"; a present key means loadWv was already requested for that position, so repeated
     * area updates do not request it again.
     */
    public Map<String, Object> interceptedAreas = new HashMap<String, Object>();

    /**
     * Receives the close-related messages and any method no other handler accepted; may be null,
     * in which case those messages are dropped.
     */
    public MessageListener listener;
    public LandingOpener landingOpener;
    public PlayStoreTracker playStoreOpener;

    /**
     * A null web view returns at once and leaves every field unchanged. Position 0 is never put
     * into the dispatcher's channels map, so such a page cannot be reached by sendTo or
     * broadcasts. The three helpers are bound to the posId given here; setPid later updates the
     * openers.
     */
    @SuppressLint("AddJavascriptInterface")
    public void attach(int posId, int sourceType, WebView webView) {
        if (webView == null) {
            return;
        }
        this.posId = posId;
        this.sourceType = sourceType;
        this.webView = (InterceptWebView) webView;
        this.webView.addJavascriptInterface(this, "sdk");

        if (posId != 0) {
            MessageDispatcher.MessageDispatcherHolder.INSTANCE.channels.put(posId, this.webView);
        }
        jsLoader = new WebViewBridge(posId);
        landingOpener = new LandingOpener(this.posId);
        playStoreOpener = new PlayStoreTracker(this.posId);
    }

    /**
     * Returns false only for a method it does not know, letting postMessage try the next handler;
     * a known method returns true even when its action failed and was reported as an error.
     */
    public final boolean handleMessage(String method, JSONObject data) {
        if ("showAd".equals(method)) {
            AdsHandleManager.INSTANCE.showAd(data);
        } else if ("jsLoaded".equals(method)) {
            // The web view is marked loaded before the init message is sent, whether or not the
            // rest of the handshake succeeds.
            this.webView.setLoaded(true);
            AdConfig adPos = PositionManager.InstanceHolder.instance.getPositionData(posId);
            try {
                // The init message carries the position config plus the extra field of the stored
                // "Config" object, or null when nothing is stored under that key.
                ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
                JsMessenger.send(webView, JsMessenger.serialize(JsonBuilder.buildInit("wv.init", sourceType, adPos, config != null ? config.extra : null)));
                ReportHelper.dispatchEvent(adPos, Utils.buildEvent(adPos, sourceType != 0 ? "sdk_ec_init" : "sdk_pos_init", null));

                if (otherEventEnabled) {
                    MessageDispatcher.MessageDispatcherHolder.INSTANCE.broadcastExcept(sourceType != 0 ? ecId : posId, sourceType != 0 ? MessageDispatcher.MessageDispatcherHolder.INSTANCE.buildRawMessage("wv.otherInit", "ec", adPos) : MessageDispatcher.MessageDispatcherHolder.INSTANCE.buildRawMessage("wv.otherInit", "pos", adPos));
                }

                // webLoaded turns true only after init was sent, so a show report arriving earlier
                // is deferred rather than sent to a page that cannot handle it.
                webLoaded = true;
                // Now that the page can receive messages, it gets the current lists of removed and
                // pending positions.
                sendPosReady();
                String event = null;
                if (pendingShowReport) {
                    event = sourceType != 0 ? "ec_open" : "pos_impr";
                    Logger.logInfoWithTag(TAG, String.format("reportShowEvent will be called, event: %s posid: %d ecid: %d", event, adPos.unitId, adPos.depth));
                    reportShowEvent(adPos, event);
                }
                AdsHandleManager.INSTANCE.checkAdsReady();
            } catch (Exception e) {
                webLoaded = false;
                String eInfo = String.format("pos:%d, ecid:%d, %s", posId, ecId, e.toString());
                Logger.logErrorWithTag("BTJsBridge::jsLoad exception: %s", eInfo);
                ReportHelper.reportError(null, eInfo, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        } else if ("sendTrackEvent".equals(method)) {
            // The optional "pos" field picks which position the event is reported under; a missing
            // or zero value falls back to this bridge's posId, e.g. {"pos":0} reports under posId.
            int pid = data != null ? data.optInt("pos") : 0;
            if (pid == 0) {
                pid = posId;
            }
            AdConfig adConfig = PositionManager.InstanceHolder.instance.getPositionData(pid);
            ReportHelper.dispatchEvent(adConfig, data);
            Logger.logInfoWithTag(TAG, String.format("sendTrackEvent[%d] : ", pid) + (data != null ? data.toString() : ""));
        } else if ("openEc".equals(method)) {
            // A parent id in data takes precedence; zero means the event concerns this bridge's
            // own position.
            int pid = WebViewBridge.getParentId(data) == 0 ? posId : WebViewBridge.getParentId(data);
            AdConfig adPos = PositionManager.InstanceHolder.instance.getPositionData(pid);
            ReportHelper.dispatchEvent(adPos, Utils.buildEvent(adPos, "sdk_ec_strat", null));

            // only one EC may be opened at a time
            if (ecOpening.getAndSet(true)) {
                Logger.logInfoWithTag(TAG, String.format("openEc failed, it is running", posId));
                ReportHelper.dispatchEvent(adPos, Utils.buildEvent(adPos, "ec_open_fail", new BusyParams(this)));
                return true;
            }

            if (adPos != null) {
                // When data names no EC id, no "ecid" extra is added and the log shows the
                // position's depth instead.
                int ecPid = WebViewBridge.getId(data);
                Logger.logInfoWithTag(TAG, String.format("openEc posid: %d, ecid: %d start", pid, ecPid == 0 ? adPos.depth : ecPid));
                Intent intent = new Intent(AppContext.getApplication(), BTActivity.class);
                intent.putExtra("pid", pid);
                if (ecPid != 0) {
                    intent.putExtra("ecid", ecPid);
                }
                // The activity is started from the application context, which is not an activity,
                // so Android requires FLAG_ACTIVITY_NEW_TASK here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getApplication().startActivity(intent);
                Logger.logInfoWithTag(TAG, String.format("openEc posid: %d, ecid: %d end", pid, ecPid == 0 ? adPos.depth : ecPid));
            } else {
                Logger.logInfoWithTag(TAG, String.format("openEc failed, posid %d not found", pid));
                String msg = String.format("position id %d not found", pid);
                ReportHelper.dispatchEvent(adPos, Utils.buildEvent(adPos, "ec_open_fail", new ErrorParams(this, msg)));
            }
            // Released once startActivity returns, on the success and the not-found path alike;
            // the flag covers only this synchronous handling, not the lifetime of the activity.
            ecOpening.set(false);
        } else if ("postMessage".equals(method)) {
            // Routing by target: "*" or empty broadcasts to every channel but the sender; "im"
            // goes to the host event bus; another name with targetId below 1 broadcasts to pages
            // of type "pos" or "ec"; a positive targetId sends to that single channel. Example:
            // target "ec" with targetId 0 reaches every EC page except the sender; target "abc"
            // with targetId 0 is dropped.
            JSONObject msgData = data.optJSONObject("message");
            String target = data.optString("target");
            int targetId = data.optInt("targetId");
            String src = sourceType != 0 ? "ec" : "pos";
            // Sender id, used so broadcastExcept and broadcastByType leave out this page.
            int src_id = sourceType != 0 ? ecId : posId;
            if ("*".equals(target) || TextUtils.isEmpty(target)) {
                MessageDispatcher.MessageDispatcherHolder.INSTANCE.broadcastExcept(src_id, MessageDispatcher.MessageDispatcherHolder.INSTANCE.buildMessage(src, PositionManager.InstanceHolder.instance.getPositionData(posId), msgData));
            } else {
                if ("im".equals(target)) {
                    // messages for the host app go out on its event bus, with their position
                    EventBus.dispatchMessage("HN_IM", posId, msgData.toString());
                } else if (targetId < 1) {
                    if ("pos".equalsIgnoreCase(target)) {
                        MessageDispatcher.MessageDispatcherHolder.INSTANCE.broadcastByType("pos", src_id, MessageDispatcher.MessageDispatcherHolder.INSTANCE.buildMessage(src, PositionManager.InstanceHolder.instance.getPositionData(posId), msgData));
                    } else if ("ec".equalsIgnoreCase(target)) {
                        MessageDispatcher.MessageDispatcherHolder.INSTANCE.broadcastByType("ec", src_id, MessageDispatcher.MessageDispatcherHolder.INSTANCE.buildMessage(src, PositionManager.InstanceHolder.instance.getPositionData(posId), msgData));
                    }
                } else {
                    MessageDispatcher.MessageDispatcherHolder.INSTANCE.sendTo(targetId, MessageDispatcher.MessageDispatcherHolder.INSTANCE.buildMessage(src, PositionManager.InstanceHolder.instance.getPositionData(posId), msgData));
                }
            }
        } else if ("openBrowser".equals(method)) {
            if (data == null) {
                ReportHelper.reportError(PositionManager.InstanceHolder.instance.getPositionData(posId), "data is null", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            } else {
                Logger.logInfoWithTag(TAG, StringUtil.newBuilder("openBrowser, ").append(data.toString()).toString());

                String uri = data.optString("url");

                if (TextUtils.isEmpty(uri)) {
                    ReportHelper.reportError(PositionManager.InstanceHolder.instance.getPositionData(posId), "openBrowser failed, uri is empty", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                } else {
                    String trackerUrl = null;
                    String finalUrl = null;
                    String pkgName = null;
                    // 0: plain browser, 1: landing page, 2: tracked Play Store, 3: Play Store only
                    int type = 0;
                    if (data.has("param")) {
                        JSONObject param = data.optJSONObject("param");
                        trackerUrl = param.optString("trackerUrl");
                        pkgName = parseGooglePlayId(uri);
                        if (!TextUtils.isEmpty(pkgName)) {
                            type = 2;
                        } else {
                            finalUrl = param.optString("landUrl");
                            if (!TextUtils.isEmpty(finalUrl)) {
                                type = 1;
                            }
                        }
                    } else {
                        pkgName = parseGooglePlayId(uri);
                        if (!TextUtils.isEmpty(pkgName)) {
                            type = 3;
                        }
                    }
                    if (type == 0) {
                        AndroidUtil.openBrowser(AppContext.getApplication().getApplicationContext(), uri);
                    } else if (type == 1) {
                        landingOpener.open(finalUrl, trackerUrl, uri);
                    } else if (type == 2) {
                        playStoreOpener.track(pkgName, trackerUrl);
                    } else if (type == 3) {
                        // Locks the same monitor setPid uses to change the opener's accountId, so
                        // the id cannot change while Google Play is being opened.
                        synchronized (playStoreOpener) {
                            Logger.logInfoWithTag(PlayStoreTracker.TAG, String.format("handle pkgName: %s", pkgName));
                            playStoreOpener.openGooglePlay(pkgName);
                        }
                    }
                }
            }
        } else if ("setInterceptAreas".equals(method)) {
            // Replaces the web view's whole set of areas; a missing or empty "rects" array clears
            // them by passing null. Each rect gives left, top, width and height; a rect without
            // "param" becomes a non-clickable area. With a param, posKey is turned into a position
            // id, and a rect whose position has no config is skipped entirely, not even added as a
            // plain area.
            if (webView != null) {
                Logger.logInfo(TAG + " setInterceptAreas " + data.toString());
                JSONArray array = data.optJSONArray("rects");
                if (array == null || array.length() == 0) {
                    webView.setInterceptAreas(null);
                } else {
                    int len = array.length();
                    List<TouchArea> areas = new ArrayList<TouchArea>();
                    for (int i = 0; i < len; i++) {
                        TouchArea area = new TouchArea();
                        JSONObject rect = array.optJSONObject(i);
                        area.leftDp = (float) rect.optDouble("left");
                        area.topDp = (float) rect.optDouble("top");
                        area.width = (float) rect.optDouble("width");
                        area.height = (float) rect.optDouble("height");
                        JSONObject params = rect.optJSONObject("param");
                        if (params == null) {
                            area.clickable = false;
                        } else {
                            int clickType = params.optInt("clickType");
                            boolean enabled = params.optBoolean("preload");
                            area.posKey = params.optString("posKey");
                            String trackerUrl = null;
                            String landUrl = null;
                            JSONObject track = params.optJSONObject("track");
                            if (track != null) {
                                trackerUrl = track.optString("trackerUrl");
                                landUrl = track.optString("landUrl");
                                area.url = trackerUrl;
                                area.name = landUrl;
                            }

                            // This local posId is the area's own position, resolved from posKey,
                            // and shadows the bridge's field for the rest of the loop body.
                            int posId = PositionCacheManager.getInstance().getPosId(params.optString("posKey"));
                            AdConfig adPos = PositionManager.InstanceHolder.instance.getPositionData(posId);
                            if (adPos == null) {
                                continue;
                            }
                            area.enabled = enabled;
                            // loadWv is requested only for a nonzero clickType with preload true
                            // and an unseen key; "forceload" then decides whether the loaded web
                            // view is visible. Example: clickType 1, preload true, first time
                            // seen: the request is sent; the same rect in a later call finds its
                            // key and is not loaded again.
                            if (clickType != 0 && enabled && !interceptedAreas.containsKey(posId + adPos.iconUrl)) {
                                interceptedAreas.put(posId + adPos.iconUrl, adPos);
                                boolean forceLoadWv = params.optBoolean("forceload");
                                adPos.visible = forceLoadWv;
                                adPos.enabled = true;
                                JSONObject json = Utils.toPositionJson(adPos);
                                jsLoader.handleCommand(AppContext.getApplication().getApplicationContext(), "loadWv", json);
                            }

                            area.clickable = true;
                            ConfigCache cache = ConfigCache.getInstance();
                            // The position config is cached under its unitId for every clickable
                            // area, whether or not a load was requested.
                            cache.putCache(adPos.unitId, adPos);
                        }
                        area.resolve(webView.getContext());
                        areas.add(area);
                    }
                    webView.setInterceptAreas(areas);
                }
            }
        } else if ("addInterceptAreas".equals(method)) {
            // Unlike setInterceptAreas this merges keyed areas into webView.areas: an existing key
            // is replaced and other areas stay. Items lacking "key" or "rect" are skipped, and an
            // empty or missing array changes nothing instead of clearing.
            Logger.logInfo(TAG + "   addInterceptAreas  " + data.toString());
            if (webView != null) {
                JSONArray array = data.optJSONArray("rects");
                if (array == null || array.length() == 0) {
                } else {
                    Map<String, TouchArea> mapAreas = new HashMap<String, TouchArea>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject rectObject = array.optJSONObject(i);
                        if (rectObject == null || !rectObject.has("key") || !rectObject.has("rect")) {
                            continue;
                        }
                        String key = rectObject.optString("key");
                        JSONObject rect = rectObject.optJSONObject("rect");
                        TouchArea area = new TouchArea();
                        area.leftDp = (float) rect.optDouble("left");
                        area.topDp = (float) rect.optDouble("top");
                        area.width = (float) rect.optDouble("width");
                        area.height = (float) rect.optDouble("height");
                        JSONObject params = rectObject.optJSONObject("param");
                        if (params == null) {
                            area.clickable = false;
                        } else {
                            int clickType = params.optInt("clickType");
                            boolean enabled = params.optBoolean("preload");
                            area.posKey = params.optString("posKey");
                            String trackerUrl = null;
                            String landUrl = null;
                            JSONObject track = params.optJSONObject("track");
                            if (track != null) {
                                trackerUrl = track.optString("trackerUrl");
                                landUrl = track.optString("landUrl");
                                area.url = trackerUrl;
                                area.name = landUrl;
                            }

                            int posId = PositionCacheManager.getInstance().getPosId(params.optString("posKey"));
                            AdConfig adPos = PositionManager.InstanceHolder.instance.getPositionData(posId);
                            if (adPos == null) {
                                continue;
                            }
                            area.enabled = enabled;
                            if (clickType != 0 && enabled && !interceptedAreas.containsKey(posId + adPos.iconUrl)) {
                                interceptedAreas.put(posId + adPos.iconUrl, adPos);
                                boolean forceLoadWv = params.optBoolean("forceload");
                                adPos.visible = forceLoadWv;
                                adPos.enabled = true;
                                Logger.logInfo(TAG + "   addInterceptAreas  " + "posid:" + posId + "  ecurl:" + adPos.iconUrl);
                                JSONObject json = Utils.toPositionJson(adPos);
                                jsLoader.handleCommand(AppContext.getApplication().getApplicationContext(), "loadWv", json);
                            }
                            Logger.logInfo(TAG + "   addInterceptAreas2  " + "posid:" + posId + "  ecurl:" + adPos.iconUrl);
                            // The position's clickable flag follows the preload value on every
                            // call, even when loadWv was already requested earlier.
                            adPos.clickable = enabled;
                            area.clickable = true;
                            ConfigCache cache = ConfigCache.getInstance();
                            cache.putCache(adPos.unitId, adPos);
                        }
                        area.resolve(webView.getContext());
                        mapAreas.put(key, area);
                    }
                    // hasAreas is only switched on when at least one area was actually added.
                    if (!mapAreas.isEmpty()) {
                        Log.d("jdoe", "addInterceptAreas");
                        String webViewTag = InterceptWebView.TAG;
                        Logger.logInfoWithTag(webViewTag, String.format("addInterceptAreas start, size=%d, %d, %d", webView.areas.size(), webView.getWidth(), webView.getHeight()));
                        webView.areas.putAll(mapAreas);
                        Logger.logInfoWithTag(webViewTag, String.format("addInterceptAreas end, size=%d, %d, %d", webView.areas.size(), webView.getWidth(), webView.getHeight()));
                        webView.hasAreas = true;
                    }
                }
            }
        } else if ("removeInterceptAreas".equals(method)) {
            // Here "rects" is an array of key strings naming areas earlier added with
            // addInterceptAreas; empty keys are ignored.
            Logger.logInfo(TAG + " removeInterceptAreas  " + data.toString());
            if (webView != null) {
                JSONArray array = data.optJSONArray("rects");
                if (array == null || array.length() == 0) {
                } else {
                    Set<String> pVecKey = new HashSet<String>();
                    for (int i = 0; i < array.length(); i++) {
                        String key = array.optString(i);
                        if (!TextUtils.isEmpty(key)) {
                            pVecKey.add(key);
                        }
                    }
                    if (!pVecKey.isEmpty()) {
                        String webViewTag = InterceptWebView.TAG;
                        Logger.logInfoWithTag(webViewTag, String.format("removeInterceptAreas start, size=%d, %d, %d", webView.areas.size(), webView.getWidth(), webView.getHeight()));
                        webView.areas.keySet().removeAll(pVecKey);
                        Logger.logInfoWithTag(webViewTag, String.format("removeInterceptAreas end, size=%d, %d, %d", webView.areas.size(), webView.getWidth(), webView.getHeight()));
                        // Recomputed after removal, so interception stops once the last keyed area
                        // is gone.
                        webView.hasAreas = !webView.areas.isEmpty();
                    }
                }
            }
        } else if ("downloadMessage".equals(method)) {
            handleDownloadMessage(data);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends up to two wv.posReady messages to this page: "delete" for removed positions, then
     * "new" for pending ones; an empty list or a null message from buildReadyJson sends nothing.
     */
    public final void sendPosReady() {
        List<AdConfig> pAdsData = PositionCacheManager.getInstance().pendingPositions.snapshot();
        List<AdConfig> removed = PositionCacheManager.getInstance().removedPositions.snapshot();
        if (!removed.isEmpty()) {
            String message = app.position2.PositionManager.buildReadyJson(removed, "wv.posReady", "delete");
            if (message != null)
                JsMessenger.send(webView, message);
        }

        if (!pAdsData.isEmpty()) {
            // positions of type 0 with an EC are only announced once their EC web view exists
            ArrayList<AdConfig> validPos = new ArrayList<AdConfig>();
            for (AdConfig ads : pAdsData) {
                if (ads.type == 0) {
                    if (ads.depth > 0) {
                        if (WebViewManager.EcWebViewManagerHolder.INSTANCE.getWebView(ads.depth) == null) {
                            continue;
                        }
                    }
                }
                validPos.add(ads);
            }
            String message = app.position2.PositionManager.buildReadyJson(validPos, "wv.posReady", "new");
            if (message != null)
                JsMessenger.send(webView, message);
        }
    }

    /**
     * Reports readyDownload with the five fields, registers a new ReservedStub under clickId in
     * the shared registry, acknowledges the page with wv.downloadMessageReceived and then
     * downloads the apk URL on Scheduler.executor, off the calling thread. Fields missing from
     * params become empty strings through optString.
     */
    public final void handleDownloadMessage(JSONObject params) {
        final String apk = params.optString("apk");
        final String chn = params.optString("chn");
        final String clickId = params.optString("clickId");
        final String bundle = params.optString("bundle");
        final String did = params.optString("did");

        //download
        ReportHelper.dispatchEvent(PositionManager.InstanceHolder.instance.getPositionData(posId), Utils.buildEvent(null, "readyDownload", new HashMap<String, Object>() {{
            put("apk", apk);
            put("chn", chn);
            put("clickId", clickId);
            put("bundle", bundle);
            put("did", did);
        }}));

        ReservedStub i = new ReservedStub();
        SdkRegistry registry;
        // The registry singleton is created lazily under the class lock; updates to its map then
        // happen while holding the instance's monitor.
        synchronized (SdkRegistry.class) {
            if (SdkRegistry.instance == null) {
                SdkRegistry.instance = new SdkRegistry();
            }
            registry = SdkRegistry.instance;
        }
        synchronized (registry) {
            if (SdkRegistry.registry.containsKey(clickId)) {
                SdkRegistry.registry.remove(clickId);
            }
            SdkRegistry.registry.put(clickId, i);
        }
        try {
            JSONObject dw = JsMessenger.createEvent("wv.downloadMessageReceived");
            JsMessenger.send(webView, JsMessenger.serialize(dw));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONObject downloadMessage = new JSONObject();
        try {
            downloadMessage.put("url", apk);
            downloadMessage.put("clickId", clickId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.logInfo(StringUtil.newBuilder("downloadMessageSDK:").append(params.toString()).toString());
        Scheduler.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null result from Downloader is the only failure that is reported, naming the
                // apk URL.
                if (Downloader.download(downloadMessage.optString("url")) == null) {
                    ReportHelper.reportError(PositionManager.InstanceHolder.instance.getPositionData(posId), String.format("download failed from %s", apk), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                }
            }
        });
    }

    public final String parseGooglePlayId(String url) {
        String packageName = null;
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String host = uri.getHost();
            if ("play.google.com".equals(host)) {
                packageName = uri.getQueryParameter("id");
            }
        }
        return packageName;
    }

    /**
     * Once the page has completed jsLoaded, dispatches the show event, sends wv.show with the
     * position, timestamp and show type and, when enabled, the wv.otherShow broadcast. Before that
     * it only sets pendingShowReport and dispatches a "later" event; the jsLoaded branch of
     * handleMessage calls this method again. The single sts timestamp is shared by every event and
     * message of one call.
     */
    public void reportShowEvent(AdConfig adPos, String event) {
        try {
            long sts = System.currentTimeMillis();
            String et = sourceType != 0 ? "ec" : "pos";
            if (webLoaded) {
                Logger.logInfoWithTag(TAG, String.format("reportShowEvent event %s start", event));
                // Cleared before sending, so a failure further on does not cause a second replay
                // on the next jsLoaded.
                pendingShowReport = false;
                JSONObject json = Utils.buildRemarkEvent(event, et, sts);
                ReportHelper.dispatchEvent(adPos, json);
                boolean isEc = sourceType != 0;
                JSONObject message = JsMessenger.createEvent("wv.show");
                JSONObject pos = JsonBuilder.buildPosition(adPos);
                message.put("pos", pos);
                message.put("sts", sts);
                message.put("et", isEc ? "show_ec" : "show_pos");

                Log.d("BtJsBridge", "jsonTime:" + sts + "      json:" + json);
                JsMessenger.send(webView, JsMessenger.serialize(message));

                // ecOpenLater is not cleared here, so every later delivered show of this EC page
                // repeats the follow-up event.
                if (sourceType != 0 && ecOpenLater) {
                    json = Utils.buildRemarkEvent("ec_open_later_success",
                            et,
                            sts);
                    ReportHelper.dispatchEvent(adPos, json);
                }
                if (otherEventEnabled) {
                    MessageDispatcher.MessageDispatcherHolder.INSTANCE.broadcastExcept(sourceType != 0 ? ecId : posId, MessageDispatcher.MessageDispatcherHolder.INSTANCE.buildRawMessage("wv.otherShow", et, PositionManager.InstanceHolder.instance.getPositionData(posId)));
                }

            } else {
                pendingShowReport = true;
                Logger.logInfoWithTag(TAG, String.format("reportShowEvent event %s will be later", event));
                JSONObject json = Utils.buildRemarkEvent(sourceType != 0 ? "sdk_ec_open_later" : "sdk_pos_impr_later",
                        et,
                        sts);
                if (sourceType != 0) {
                    ecOpenLater = true;
                }
                ReportHelper.dispatchEvent(adPos, json);
            }
        } catch (Exception e) {
            Logger.logError(String.format("BTJsBridge::reportShowEvent event %s failed", event));
            ReportHelper.reportError(PositionManager.InstanceHolder.instance.getPositionData(posId), e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
    }

    /**
     * Builds {"event": event, "tid": "sdk", "data": {"dur": duration}} and dispatches it under
     * adPos; any failure is logged and reported with adPos instead of being thrown.
     */
    public void sendCloseTrack(AdConfig adPos, String event, long duration) {
        try {
            Logger.logInfoWithTag(TAG, String.format("sendCloseTrack event %s start", event));
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("tid", "sdk");
            JSONObject data = new JSONObject();
            data.put("dur", duration);
            json.put("data", data);
            ReportHelper.dispatchEvent(adPos, json);
            if (otherEventEnabled) {
                MessageDispatcher.MessageDispatcherHolder.INSTANCE.broadcastExcept(sourceType != 0 ? ecId : posId, MessageDispatcher.MessageDispatcherHolder.INSTANCE.buildRawMessage("wv.otherClose", sourceType != 0 ? "ec" : "pos", PositionManager.InstanceHolder.instance.getPositionData(posId)));
            }
            // Clearing this after a close track lets a later hideClose take effect anew.
            closeHidden = false;
        } catch (Exception e) {
            Logger.logInfoWithTag(TAG, String.format("sendCloseTrack event %s failed", event));
            ReportHelper.reportError(adPos, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }

    }

    /**
     * Updates posId and the ids held by both openers, each under that opener's monitor; it needs
     * attach to have run, since the openers are created there. The dispatcher's channel map and
     * jsLoader keep the id given to attach.
     */
    public void setPid(int posId) {
        Logger.logInfoWithTag(TAG, String.format("setPid posid: %d", posId));
        this.posId = posId;
        synchronized (landingOpener) {
            landingOpener.posId = posId;
        }
        synchronized (playStoreOpener) {
            playStoreOpener.accountId = posId;
        }
    }

    /**
     * The EC id becomes this page's sender id for broadcasts when sourceType is nonzero.
     */
    public void setEcId(int ecid) {
        Logger.logInfoWithTag(TAG, String.format("setEcId ecid: %d", ecid));
        this.ecId = ecid;
    }

    /**
     * Landing-page flow called directly from JavaScript; all three arguments must be non-empty,
     * otherwise an error is reported and nothing opens.
     */
    @JavascriptInterface
    public void openBrowser(String uri, String trackerUrl, String landing) {
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(trackerUrl) || TextUtils.isEmpty(landing)) {
            String err = String.format("openBrowser failed, %s is empty", uri == null ? "url" : (trackerUrl == null ? "trackerUrl" : "jumpUrl"));
            ReportHelper.reportError(PositionManager.InstanceHolder.instance.getPositionData(posId), err, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            return;
        }

        landingOpener.open(uri, trackerUrl, landing);
    }

    /**
     * Opens the URL in the device's browser through AndroidUtil; an empty URL is only reported.
     */
    @JavascriptInterface
    public void openBrowser(String uri) {
        if (TextUtils.isEmpty(uri)) {
            ReportHelper.reportError(PositionManager.InstanceHolder.instance.getPositionData(posId), "openBrowser failed, url is empty", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            return;
        }
        AndroidUtil.openBrowser(AppContext.getApplication().getApplicationContext(), uri);
    }

    /**
     * Same tracked Google Play flow as openBrowser of type 2, but the page passes the package name
     * itself.
     */
    @JavascriptInterface
    public void openGp(String pkgName, String trackerUrl) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(trackerUrl)) {
            String err = String.format("openGp faled, %s is empty", pkgName == null ? "pkgName" : "trackerUrl");
            ReportHelper.reportError(PositionManager.InstanceHolder.instance.getPositionData(posId), err, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        } else {
            playStoreOpener.track(pkgName, trackerUrl);
        }
    }

    /**
     * Methods marked with JavascriptInterface run on the web view's bridge thread, not the main
     * thread, so every handler reached from here runs there too. Expects a string like
     * {"m":"showWv","d":{...}}; "showWv" is not known to handleMessage and so goes to jsLoader.
     * Invalid JSON or any exception from a handler is logged and reported, and nothing is thrown
     * back to the page.
     */
    @JavascriptInterface
    public void postMessage(String param) {
        try {
            if (TextUtils.isEmpty(param)) {
                ReportHelper.reportError(null, "param is null", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                return;
            }

            JSONObject msg = new JSONObject(param);
            String method = msg.optString("m");
            JSONObject data = msg.optJSONObject("d");
            Logger.logInfo("postMessage to pos : " + posId + " ecId : " + ecId + " isEc : " + sourceType + " method : " + method);
            boolean handle = handleMessage(method, data);
            if (!handle) {
                if ("loadWv".equals(method)
                        || "showWv".equals(method)
                        || "hideWv".equals(method)
                        || "clearWv".equals(method)
                        || "closeWv".equals(method)
                        ) {
                    jsLoader.handleCommand(AppContext.getApplication().getApplicationContext(), method, data);
                    handle = true;
                }
            }
            if (!handle) {
                handle = handleCloseMessage(method, data);
            }
            if (!handle) {
                if (listener != null) {
                    listener.onMessage(method, data);
                }
            }

        } catch (Exception e) {
            Logger.logDebugWithThrowable("postMessage", e);
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
    }

    /**
     * Recognises six close and visibility methods and passes each to the listener unchanged; only
     * hideClose without a listener is handled here, by setting closeHidden. A recognised method
     * returns true even when no listener exists, e.g. "reload" with no listener is consumed and
     * does nothing.
     */
    public final boolean handleCloseMessage(String method, JSONObject data) {
        boolean handled = true;
        if ("closePos".equals(method)) {
        } else if ("closeEc".equals(method)) {
        } else if ("hideClose".equals(method)) {
        } else if ("showClose".equals(method)) {
        } else if ("reload".equals(method)) {
        } else if ("hidePos".equals(method)) {
        } else {
            handled = false;
        }
        if (handled) {
            if ("hideClose".equals(method) && listener == null) {
                closeHidden = true;
            } else if (listener != null) {
                listener.onMessage(method, data);
            }
        }
        return handled;
    }

    /**
     * The click location is sent as text with two decimals in the event's content, e.g. 3.5f and
     * 10f give "3.50, 10.00", next to the caller's remarks.
     */
    public void reportClickPosition(AdConfig adPos, String event, final String eventRemarks, float webViewLocationX, float webViewLocationY) {
        final String eventContent = String.format("%.2f, %.2f", webViewLocationX, webViewLocationY);
        ReportHelper.dispatchEvent(adPos, Utils.buildEvent(adPos, event, new HashMap<String, Object>() {{
            put("remarks", eventRemarks);
            put("content", eventContent);
        }}));
    }

    /**
     * Callback for the messages the bridge does not handle itself; it is called on the thread of
     * postMessage.
     */
    public interface MessageListener {
        public void onMessage(String method, JSONObject data);
    }
}
