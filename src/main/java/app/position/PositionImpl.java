/*
 * Represents one ad position. It takes its AdConfig from PositionManager by id, builds a WebView
 * and JsBridge for it on the main thread, and registers itself in the manager's positions map.
 * loadContent puts the config's content into the WebView, canDisplay decides whether the position
 * may be shown, and onMessage carries out commands sent from page script through the bridge.
 * Dialog and view-attach callbacks record whether the position is visible and notify the listener;
 * on dismiss they also report how long it was shown and queue a reload.
 */
package app.position;

import app.util2.AndroidUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ads.talrinix.sdk.BTSdkManager;
import ads.talrinix.sdk.PositionListener;
import ads.talrinix.sdk.ShowStateListener;
import app.dialog.CloseDialog;
import app.dialog.ToggleVisibilityTask;
import app.position2.PositionCacheManager;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.config.model.AdConfig;
import app.config.model.ConfigRule;
import app.report.ReportHelper;
import app.storage.FileCache;
import app.web.InterceptWebView;
import app.web.JsBridge;

public class PositionImpl implements JsBridge.MessageListener, Dialog.OnDismissListener, View.OnAttachStateChangeListener, DialogInterface.OnShowListener {
    /**
     * Cast to ShowStateListener wherever it is used, so it must implement that interface.
     */
    public PositionListener listener;

    /**
     * Null until the main-thread init runs, and stays null when the position id is unknown.
     */
    public InterceptWebView webView;

    /**
     * Null when PositionManager has no data for this id.
     */
    public AdConfig position;

    /**
     * Set by LoadSuccessTask and cleared on dismiss.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);

    public CloseDialog dialog;

    /**
     * Start of the current showing; onDismiss subtracts it from the current time to get the shown
     * time in seconds.
     */
    public long showTimeMillis = 0L;

    public JsBridge controller;

    public int posId;

    /**
     * True while the inline view is in a window; hidePos reads it for width 0 positions.
     */
    public AtomicBoolean attached = new AtomicBoolean(false);


    public PositionImpl(Context context, int positionId) {
        posId = positionId;
        Logger.logInfoWithTag("BTPositionImp", String.format("create position, posid:%d ", positionId));
        PositionManager manager = PositionManager.InstanceHolder.instance;
        position = manager.positionData.get(positionId);
        // The WebView and bridge are built on the main thread: at once when constructed there, so
        // canDisplay finds them; else later, and until then canDisplay answers "position not ready".
        if(null != position) {
            // 初始化js bridge
            Runnable init = new Runnable() {
                @Override
                public void run() {
                    // Built with the application context, not the context passed in.
                    webView = new InterceptWebView(context.getApplicationContext());
                    webView.setPosId(positionId);
                    webView.setType("pos");
                    webView.setListener(new PositionClickListener());
                    // Color 0 is fully transparent, so the page's own background shows through.
                    webView.setBackgroundColor(0);
                    controller = new JsBridge();
                    controller.otherEventEnabled = true;
                    controller.attach(positionId, 0, webView);

                    // 设置消息回调
                    controller.listener = PositionImpl.this;
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                init.run();
            } else {
                AndroidUtil.runOnMainThread(init);
            }
        } else {
            ReportHelper.reportError(null, String.format("create BTPositionImp failed, position id %d not found", posId), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
        // 加入 manager
        Objects.requireNonNull(manager);
        // Registered even when the config was not found, replacing any earlier object stored for
        // the same id. Such an object fails canDisplay with "position not found".
        manager.positions.put(positionId, this);
    }

    /**
     * Chooses a load method by subtitle, ignoring case. text/html loads title as markup with name
     * as the base URL, and application/zip loads title as a URL. Any other subtitle, or a null
     * one, loads nothing. Both webView and the config must be non-null.
     */
    public static void loadContent(PositionImpl position) {
        if("text/html".equalsIgnoreCase(position.position.subtitle)) {
            position.webView.loadDataWithBaseURL(position.position.name, position.position.title, "text/html", "utf-8", null);
        } else if("application/zip".equalsIgnoreCase(position.position.subtitle)) {
            position.webView.loadUrl(position.position.title);
        }
    }

    /**
     * Attributes a click to the position the touched area came from, when the cache maps the area
     * id to a position with known data; otherwise the click is attributed to this position.
     */
    public class PositionClickListener implements InterceptWebView.TouchListener {

        @Override
        public void onAreaTouched(final String areaId, final float x, final float y) {
            String event = "sdk_pos_click";
            AdConfig ad = PositionImpl.this.position;
            PositionCacheManager cacheManager = PositionCacheManager.getInstance();
            Integer sourcePos = cacheManager.getPosId(areaId);
            if(null != sourcePos) {
                AdConfig sourceConfig = PositionManager.InstanceHolder.instance.getPositionData(sourcePos);
                if(null != sourceConfig) {
                    ad = sourceConfig;
                }
            }
            PositionImpl.this.controller.reportClickPosition(ad, event, areaId, x, y);
        }
    }

    // for dialog callback
    @Override
    public void onMessage(String method, JSONObject params) {
        // closePos, showClose and hideClose act only while the dialog is showing and do nothing
        // otherwise.
        if("closePos".equals(method)) {
            if(null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if("showClose".equals(method)) {
            if(null != dialog && dialog.isShowing()) {
                CloseDialog obj = dialog;
                ToggleVisibilityTask r = new ToggleVisibilityTask(obj, View.VISIBLE);
                //use layout to run task in the main thread
                RelativeLayout playView = obj.layout;
                if(null != playView) {
                    playView.postDelayed(r, 0L);
                }
            }
        } else if("hideClose".equals(method)) {
            if(null != dialog && dialog.isShowing()) {
                CloseDialog obj = dialog;
                ToggleVisibilityTask r = new ToggleVisibilityTask(obj, View.GONE);

                //use layout to run task in the main thread
                RelativeLayout playView = obj.layout;
                if(null != playView) {
                    playView.postDelayed(r, 0L);
                }
            }
        } else if("reload".equals(method)) {
            // Fails when there is no WebView or no config, which happens before the main-thread
            // init or for an unknown id.
            if(null == webView || null == position) {
                Logger.logInfoWithTag("BTPositionImp", String.format("reload failed, webview or position is null, posid:%d", posId));
                ReportHelper.reportError(position, "loadRes failed, webView or position is null", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                return;
            }
            // loadContent touches the WebView, so it runs on the main thread.
            AndroidUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logInfoWithTag("BTPositionImp", String.format("reload start, posid: %d", posId));
                    loadContent(PositionImpl.this);
                    webView.clearHistory();
                    Logger.logInfoWithTag("BTPositionImp", String.format("reload end, posid: %d", posId));
                }
            });
        } else if("hidePos".equals(method)) {
            Logger.logInfoWithTag("BTPositionImp", String.format("hide position start, posid: %d", posId));
            AdConfig ad = this.position;
            boolean shouldHidePosition = false;
            if(null != ad) {
                if(null != this.webView) {
                    // Width 0 is an inline position, hidden only while attached. Other widths
                    // are dialog positions, hidden only while their dialog shows.
                    if(ad.width == 0) {
                        shouldHidePosition = attached.get();
                    } else {
                        boolean showShouldHide = null != this.dialog && this.dialog.isShowing();
                        shouldHidePosition = showShouldHide;
                    }
                }
            }

            if(shouldHidePosition) {
                // PositionHider runs on the main thread, and only when the check above found the
                // position visible.
                AndroidUtil.runOnMainThread(new PositionHider(this));
            }

            Logger.logInfoWithTag("BTPositionImp", String.format("hide position end, posid: %d", posId));
        } else {
            Logger.logInfoWithTag("BTPositionImp", String.format("dose not support method %s, posid: %d", method, posId));
        }
    }


    /**
     * Runs its checks in order and stops at the first failure, writing the reason into error[0].
     * The checks are: config present, WebView built, no dialog already showing when width is not
     * 0, a non-empty file URL, zip content on disk, and the end card when one is required. error
     * must have at least one slot.
     */
    public boolean canDisplay(String[] error) {
        if(null == this.position) {
            error[0] = "position not found";
            Logger.logError(String.format("BTPositionImp::canDisplay %s, positionId: %d", error[0], posId));
            return false;
        }
        if(null == this.webView) {
            error[0] = "position not ready";
            Logger.logError(String.format("BTPositionImp::canDisplay %s, positionId: %d", error[0], posId));
            return false;
        }
        if(null != this.position && position.width != 0) {
            if(null != dialog && dialog.isShowing()) {
                error[0] = "position dialog is showing";
                Logger.logInfo(String.format("BTPositionImp::canDisplay %s, positionId: %d", error[0], posId));
                return false;
            }
        }
        PositionManager manager = PositionManager.InstanceHolder.instance;
        AdConfig config = this.position;
        Objects.requireNonNull(manager);
        if(null == config) {
            error[0] = "position not found";
            return false;
        }
        String url = config.title;
        if(TextUtils.isEmpty(url)) {
            error[0] = "position file url is invalid";
            Logger.logError(String.format("PosManager::canDisplay %s, positionId: %d", error[0], config.unitId));
            return false;
        }
        if("application/zip".equalsIgnoreCase(config.subtitle) && !FileCache.exists(url.substring(7))) {
            error[0] = String.format("%s is not exist", url.substring(7));
            Logger.logInfo(String.format("PosManager::canDisplay %s, positionId: %d", error[0], config.unitId));
            return false;
        }
        // an attached end card must be present on disk
        if(config.type == 0 && config.depth > 0) {
            // The end card is checked only when type is 0 and depth (the end card id) is positive.
            int endCardId = config.depth;
            // Looks the card up in endCards by the id in depth; group holds the card's file URL,
            // which is stripped the same way below.
            ConfigRule endCard = EndCardManager.EndCardManagerHolder.INSTANCE.endCards.get(endCardId);
            if(null == endCard) {
                error[0] = String.format("get endCard by id %d failed", endCardId);
                Logger.logInfoWithTag("AssetsManager::isEndCardReady", error[0]);
                return false;
            }
            String path = endCard.group;
            if(TextUtils.isEmpty(path)) {
                error[0] = String.format("get file path from endCard %d failed", endCardId);
                Logger.logInfoWithTag("AssetsManager::isEndCardReady", error[0]);
                return false;
            }
            if(!FileCache.exists(path.substring(7))) {
                error[0] = String.format("%s is not exist", path.substring(7));
                Logger.logInfoWithTag("AssetsManager::isEndCardReady", error[0]);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.logInfoWithTag("BTPositionImp", String.format("dismiss dialog, posid: %d", posId));
        if(null != controller) {
            // Shown time in whole seconds by integer division: shown at 10000 ms and closed at
            // 25500 ms gives 15.
            controller.sendCloseTrack(position, "pos_close", (System.currentTimeMillis() - showTimeMillis)/1000);
        }
        if(null != listener) {
            Objects.requireNonNull((ShowStateListener) listener);
            Log.d(BTSdkManager.TAG, String.format("position %d was closed", posId));
            BTSdkManager.initState.set(BTSdkManager.SdkState.CLOSED);
        }
        // Cleared so the position no longer counts as loaded after it closes.
        loaded.set(false);
        if(null != webView) {
            // The reload is queued on the main thread, and only when a WebView exists.
            AndroidUtil.runOnMainThread(new PositionReloader(this));
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Logger.logInfoWithTag("BTPositionImp", String.format("show dialog, posid: %d", posId));
        if(null != listener) {
            ((ShowStateListener) listener).onShown(posId);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        this.attached.set(true);
        // Window attach, like dialog show, tells the listener onShown with this position's id.
        if(null != listener) {
            ((ShowStateListener) listener).onShown(posId);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Makes later hidePos calls skip a width 0 position until its view is attached again.
        this.attached.set(false);
    }

}
