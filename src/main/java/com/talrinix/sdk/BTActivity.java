/*
 * Shows a preloaded end-card WebView full screen for one ad position, adds a close button, and
 * reports open, pause, resume, back, close and destroy events. onCreate looks up the position's
 * AdConfig and picks the WebView by the requested or configured ecid. It moves that WebView into
 * this activity's layout and registers the activity as its event listener in the shared
 * WebViewManager. Page messages arrive in onEvent and either toggle the close button or close the
 * card. closeEndCard and onDestroy share lifecycleFlags and the CountUpTimer, so a close with its
 * duration is reported at most once.
 */
package com.talrinix.sdk;

import app.util2.AndroidUtil;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import ads.talrinix.sdk.BackClickListener;
import ads.talrinix.sdk.SdkConfigTask;
import ads.core.sdk.hook.ActivityHook;
import ads.core.sdk.hook.HookManager;
import app.position.PositionManager;
import app.timing.CallerInfo;
import app.timing.CountUpTimer;
import app.timing.JsMessenger;
import app.timing.Logger;
import app.config.model.AdConfig;
import app.report.ReportHelper;
import app.web.WebViewManager;
import app.util.Utils;

import com.talrinix.sdk.view.DrawCrossMarkView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BTActivity extends Activity implements WebViewManager.EventListener {

    private static final String TAG = "BTActivity";
    public int posId;
    /**
     * Holds the ecid actually chosen in onCreate; onDestroy uses it as the key when unregistering
     * the listener.
     */
    public int ecId;
    public AdConfig endCardInfo;
    public DrawCrossMarkView closeButton;
    public RelativeLayout rootLayout;
    /**
     * Gates both the back key and the close button's visibility; it is true by default, so back
     * works until a bridge-ready page or a hideClose message turns it off.
     */
    public boolean closeEnabled = true;
    /**
     * Started when the card opens, paused and resumed with the activity, and stopped by whichever
     * of closeEndCard or onDestroy reports the close.
     */
    public CountUpTimer timer = new CountUpTimer();
    public int lifecycleFlags = 0; // (lifecycleFlags & 1) == 1 means the end card was opened, (lifecycleFlags & 2) == 2 means its close was reported

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);     //Remove title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar

        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);

        // When a hook is installed, it sees the activity before the intent is read and before
        // anything beyond the empty root layout exists.
        ActivityHook activityHook = HookManager.Holder.instance.activityHook;
        if (activityHook != null) {
            activityHook.onCreate(this);
        }

        Intent intent = getIntent();
        int posId = intent.getIntExtra("pid", 0);
        int ecId = intent.getIntExtra("ecid", 0);
        this.posId = posId;
        Logger.logInfoWithTag(TAG, String.format("onCreate posid: %d", posId));
        // pid defaults to 0 when the extra is absent; when no AdConfig comes back, the activity
        // ends through finishWithError in the else branch below.
        this.endCardInfo = PositionManager.InstanceHolder.instance.getPositionData(posId);
        if (this.endCardInfo != null) {
            Logger.logInfoWithTag(TAG, String.format("onCreate posid: %d, ecid: %d", endCardInfo.unitId, endCardInfo.depth));

            WebViewManager webViewManager = WebViewManager.EcWebViewManagerHolder.INSTANCE;
            // use the requested ecid when a webview exists for it
            if (webViewManager.webViews.get(ecId) != null) {
                // The override is written into the AdConfig from PositionManager, so pause, resume
                // and the listener key all follow the chosen ecid. For example, config depth 3
                // with an ecid extra of 5 uses 5 only if webViews has key 5.
                endCardInfo.depth = ecId;
            }
            this.ecId = endCardInfo.depth;

            Logger.logInfoWithTag(TAG,
                    String.format("initView start posid: %d, ecid: %d", endCardInfo.unitId, endCardInfo.depth));
            WebView webView = webViewManager.getWebView(endCardInfo.depth);
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so a WebView still attached to an earlier layout is detached first.
            if (webView != null && webView.getParent() != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                Logger.logInfoWithTag(TAG,
                        String.format("initView remote from parent posid: %d. ecid: %d", endCardInfo.unitId, endCardInfo.depth));
            }
            // webView not found
            if (webView == null) {
                String errorMessage =
                        String.format("open endcard failed, ec webview %d not found", endCardInfo.depth);
                Logger.logInfoWithTag(TAG, errorMessage);
                finishWithError(errorMessage);
            } else {
                // add webView
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootLayout.addView(webView, lp);

                long start = System.currentTimeMillis();

                webViewManager.setPid(endCardInfo.depth, endCardInfo.unitId);
                // listen webView events
                int listenerEcId = endCardInfo.depth;
                Map<Integer, WebViewManager.EventListener> eventListeners = webViewManager.eventListeners;
                if (eventListeners != null) {
                    // The map is keyed by ecid, so a later activity for the same ecid replaces
                    // this entry; onDestroy removes it only while it still points here.
                    eventListeners.put(listenerEcId, this);
                }

                // add close button
                closeButton = new DrawCrossMarkView(this, 0xFF888888);
                rootLayout.addView(closeButton);
                closeButton.setOnClickListener(new BackClickListener(this));
                // The button starts hidden whatever closeEnabled says; it appears only after
                // updateCloseButton runs with closeEnabled true, as on a showClose message.
                closeButton.setVisibility(View.GONE);

                // If the page bridge is already ready, back and the button stay disabled until the
                // page sends showClose. Otherwise closeEnabled stays true, so back works while the
                // button is still hidden.
                if (webViewManager.isBridgeReady(endCardInfo.depth)) {
                    closeEnabled = false;
                    updateCloseButton();
                }
                int buttonSize = AndroidUtil.dpToPx(this, 20);
                RelativeLayout.LayoutParams buttonLp =
                        new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                buttonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                buttonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // These margins are raw pixels, unlike the 20dp button size converted above.
                buttonLp.setMargins(30, 30, 30, 30);
                closeButton.setLayoutParams(buttonLp);

                webViewManager.reportEcShow(endCardInfo, "ec_open");
                // Bit 1 marks the open as reported; onDestroy requires it before reporting a
                // close.
                lifecycleFlags |= 1;
                timer.start();

                Logger.logInfoWithTag(TAG,
                        String.format("initView end posid: %d, ecid: %d", endCardInfo.unitId, endCardInfo.depth));
            }
        } else {
            String errorMessage =
                    String.format("show endcard failed, position %d not found", posId);
            Logger.logInfoWithTag(TAG, errorMessage);
            finishWithError(errorMessage);
        }

        // Runs on every path, including after finishWithError has already called finish.
        hideSystemUi();
    }

    @Override
    public void onDestroy() {
        // Sent on every destroy, including when onCreate found no AdConfig and endCardInfo is
        // null.
        ReportHelper.dispatchEvent(endCardInfo, Utils.buildEvent(endCardInfo, "sdk_ec_detroy", null));

        // Reports the close only when the card opened (bit 1) and closeEndCard has not reported it
        // (bit 2). With flags 1 it reports here; with flags 3 it does not.
        if ((lifecycleFlags & 1) == 1 && (lifecycleFlags & 2) != 2) {
            long duration = timer.stop();
            // duration / 1000 is long division, which truncates before Math.round, so 2999 becomes
            // 2.
            WebViewManager.EcWebViewManagerHolder.INSTANCE
                    .reportEcClose(endCardInfo, "ec_close", Math.round(duration / 1000));
        }

        Logger.logInfoWithTag(TAG, String.format("onDestroy posid: %d, ecid: %d", posId, ecId));
        Map<Integer, WebViewManager.EventListener> eventListeners =
                WebViewManager.EcWebViewManagerHolder.INSTANCE.eventListeners;
        // Removes the listener only while this instance is still the one mapped to ecId, leaving a
        // newer activity's registration intact.
        if (eventListeners != null && eventListeners.get(ecId) == this) {
            eventListeners.remove(ecId);
        }
        super.onDestroy();

        hideSystemUi();
    }

    @Override
    public void onPause() {
        ReportHelper.dispatchEvent(endCardInfo, Utils.buildEvent(endCardInfo, "sdk_ec_pause", null));

        Logger.logInfoWithTag(TAG,
                String.format("onPause posid: %d, ecid: %d", endCardInfo.unitId, endCardInfo.depth));

        timer.pause();

        try {

            WebViewManager webViewManager = WebViewManager.EcWebViewManagerHolder.INSTANCE;
            WebView webView = webViewManager.getWebView(endCardInfo.depth);
            // Tells the page it is being paused; any exception from building or sending the
            // message is reported instead of escaping, so super.onPause still runs.
            JSONObject event = JsMessenger.createEvent("wv.pause");
            String message = JsMessenger.serialize(event);
            JsMessenger.send(webView, message);

        } catch (Exception e) {
            ReportHelper.reportError(endCardInfo, e.toString(), CallerInfo.getCallerFileName(),
                    CallerInfo.getCallerMethodName());
        }

        super.onPause();
    }

    /** Called when the end card webview sends a message. */
    @Override
    public void onEvent(String event, JSONObject message) {

        Logger.logInfoWithTag(TAG, String
                .format("onReceiveMessage method: %s posid: %d, ecid: %d", event, endCardInfo.unitId, endCardInfo.depth));

        // closeEc reports the close and finishes without checking closeEnabled, so the page can
        // always close itself.
        if ("closeEc".equals(event)) {
            closeEndCard();
            finish();
        } else if ("showClose".equals(event)) {
            closeEnabled = true;
            updateCloseButton();
        } else if ("hideClose".equals(event)) {
            closeEnabled = false;
            updateCloseButton();
        } else {
            // Any other event name is reported as an error and otherwise ignored.
            String errMsg = String.format("%s was not support", event);
            ReportHelper.reportError(endCardInfo, errMsg, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
    }

    /**
     * Reports the close with its duration and sets bit 2 so onDestroy will not report it again. It
     * then queues an SdkConfigTask on the UI thread; callers finish the activity themselves
     * afterwards.
     */
    public final void closeEndCard() {
        long duration = timer.stop();
        WebViewManager.EcWebViewManagerHolder.INSTANCE
                .reportEcClose(endCardInfo, "ec_close", Math.round(duration / 1000));
        lifecycleFlags |= 2;
        SdkConfigTask task = new SdkConfigTask(this);

        runOnUiThread(task);
    }

    @Override
    public void onBackPressed() {
        Logger.logInfoWithTag(TAG, String
                .format("onBackPressed posid: %d, ecid: %d, isBackEnable: %s", endCardInfo.unitId, endCardInfo.depth, closeEnabled ? "true" : "false"));

        // While closeEnabled is false the back key is swallowed: nothing is reported and
        // super.onBackPressed is not called.
        if (closeEnabled) {

            ReportHelper.dispatchEvent(endCardInfo, Utils.buildEvent(endCardInfo, "sdk_ec_back", null));

            closeEndCard();
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {

        ReportHelper.dispatchEvent(endCardInfo, Utils.buildEvent(endCardInfo, "sdk_ec_resume", null));

        Logger.logInfoWithTag(TAG, String
                .format("onResume posid: %d, ecid: %d", endCardInfo.unitId, endCardInfo.depth));

        super.onResume();
        timer.resume();

        try {
            WebViewManager webViewManager = WebViewManager.EcWebViewManagerHolder.INSTANCE;
            WebView webView = webViewManager.getWebView(endCardInfo.depth);
            // Mirrors onPause with wv.resume and again catches any exception, so hideSystemUi
            // below still runs.
            JSONObject event = JsMessenger.createEvent("wv.resume");
            String message = JsMessenger.serialize(event);
            JsMessenger.send(webView, message);
        } catch (Exception e) {
            ReportHelper.reportError(endCardInfo, e.toString(), CallerInfo.getCallerFileName(),
                    CallerInfo.getCallerMethodName());
        }

        hideSystemUi();
    }

    public final void finishWithError(final String errorMessage) {
        // The error text goes into the extra map through an anonymous HashMap subclass with an
        // instance initializer. The event is dispatched only when buildEvent returns non-null, but
        // finish runs either way.
        JSONObject event = Utils.buildEvent(endCardInfo, "ec_open_fail", new HashMap<String, Object>() {
            {
                put("error", errorMessage);
            }
        });
        if (event != null) {
            ReportHelper.dispatchEvent(endCardInfo, event);
        }

        finish();
    }

    public final void hideSystemUi() {
        // Sticky immersive mode hides the status and navigation bars. The layout flags size the
        // content as if the bars were absent, so the WebView does not resize when they briefly
        // reappear.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        Logger.logInfoWithTag(TAG, String.format("setUiFlags::getSystemUiVisibility, %x",
                getWindow().getDecorView().getSystemUiVisibility()));
    }

    public final void updateCloseButton() {
        // Posting through rootLayout's handler runs the visibility change on the main thread, so
        // callers on other threads can use this; with no rootLayout nothing happens.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (closeEnabled) {
                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                        // Showing fades the button in from alpha 0 to 1 over 500 ms, while hiding
                        // is immediate.
                        ObjectAnimator animation =
                                ObjectAnimator.ofFloat(closeButton, "alpha", 0f, 1f);
                        animation.setDuration(500);
                        animation.start();
                    }
                } else {
                    if (closeButton != null) {
                        closeButton.setVisibility(View.GONE);
                    }
                }
            }
        };
        if (rootLayout != null) {
            rootLayout.postDelayed(task, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Reapplies the same flags as hideSystemUi whenever focus returns, since the system can
        // clear them, for example after a dialog.
        if (hasFocus) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            Logger.logInfoWithTag(TAG, String.format("onWindowFocusChanged::getSystemUiVisibility, %x",
                    getWindow().getDecorView().getSystemUiVisibility()));
        }

        super.onWindowFocusChanged(hasFocus);
    }
}
