/*
 * Full-screen host activity for web views kept by WebViewManager, opened with an int "id" intent
 * extra that names the web view to show. onCreate detaches that view from any old parent, adds it
 * centered in a RelativeLayout, and adds a close button in the top-right corner above it. It then
 * registers this activity and the container with the manager. Messages from page scripts arrive in
 * onEvent and toggle the close button, the window's visibility, or closing. Lifecycle callbacks
 * broadcast sdk_wv_* events to every managed web view, and the back key pops stacked views before
 * closing the screen.
 */
package com.talrinix.sdk.cwv;

import app.util2.AndroidUtil;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import ads.core.sdk.hook.ActivityHook;
import ads.core.sdk.hook.HookManager;
import ads.talrinix.sdk.BackClickListener;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.report.ReportHelper;
import app.web.InterceptWebView;
import app.web.JsBridge;
import app.webview.ActivityTask;
import app.webview.ClearWebViewsTask;
import app.webview.ShowActivityTask;
import app.internal.core.webview.WebViewManager;
import app.webview.WebViewNotFoundError;
import app.util.Utils;

import com.talrinix.sdk.view.DrawCrossMarkView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class CustomActivity extends Activity implements app.web.WebViewManager.EventListener
{
    public static final String TAG = CustomActivity.class.getSimpleName();
    /**
     * Root layout, handed to the manager in onCreate and cleared from it in onDestroy; children
     * stack in the order they are added.
     */
    public RelativeLayout container;
    public DrawCrossMarkView closeView;
    /**
     * Desired state of the close button, applied only when the runnable posted by
     * showCloseButtonAnimated runs.
     */
    public boolean closeVisible = true;
    
    @Override
    public void onEvent(final String method, final JSONObject data) {
        Logger.logInfoWithTag(TAG, String.format("onReceiveMessage method: %s", method));
        if (!"closeWv".equals(method)) {
            if ("hideWv".equals(method)) {
                // Hiding changes view and window state, so it runs directly on the main thread and
                // is otherwise posted to the UI thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    this.hideIfNoContent();
                }
                else {
                    this.runOnUiThread(new ActivityTask(this));
                }
            }
            else {
                if ("showClose".equals(method)) {
                    // The flag is set before posting because the posted runnable reads it later,
                    // so the last of several quick calls wins.
                    this.closeVisible = true;
                    this.showCloseButtonAnimated();
                    return;
                }
                if ("hideClose".equals(method)) {
                    this.closeVisible = false;
                    this.showCloseButtonAnimated();
                    return;
                }
                if ("showAt".equals(method)) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        this.setVisible(true);
                        return;
                    }
                    this.runOnUiThread(new ShowActivityTask(this));
                    return;
                }
                else {
                    // Unknown method names are reported as an error and otherwise ignored.
                    ReportHelper.reportError(null, String.format("%s was not support", method), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                }
            }
        }
        else {
            final RelativeLayout container = this.container;
            // Finishes only when at most one child is left, which after onCreate is the close
            // button alone; while other views remain, closeWv does nothing.
            if (container == null || container.getChildCount() <= 1) {
                AndroidUtil.runOnMainThread(new ClearWebViewsTask(this));
                this.finish();
            }
        }
    }
    
    /**
     * Sends the event to every web view id the manager holds, not only the one this activity was
     * opened for; null keys are skipped.
     */
    public final void dispatchEvent(final String event) {
        final String managerTag = WebViewManager.TAG;
        final WebViewManager instance = WebViewManager.Holder.instance;
        final Iterator<Integer> iterator = instance.webViews.keySet().iterator();
        while (iterator.hasNext()) {
            final Integer id = iterator.next();
            if (id != null) {
                instance.sendEvent(id, event, null);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        Logger.logInfoWithTag(CustomActivity.TAG, "onBackPressed");
        boolean closeScreen = true;
        if (this.container.getChildCount() > 1) {
            final RelativeLayout container = this.container;
            // Takes the child second from the end; after onCreate the last child is the close
            // button, so this is the view just beneath it. Example: children [wv1, wv2, close]
            // lose wv2 and two remain, so the screen stays open; [wv1, close] lose wv1 and one
            // remains, so the activity closes.
            final View child = container.getChildAt(container.getChildCount() - 2);
            if (child.getVisibility() == 0) {
                child.setVisibility(View.GONE);
            }
            this.container.removeView(child);
            if (child instanceof InterceptWebView) {
                final InterceptWebView interceptWebView = (InterceptWebView)child;
                final int wvId = interceptWebView.getWvId();
                // Views marked keep are only detached from the layout; the others are released in
                // the manager and then sent sdk_wv_close.
                if (!interceptWebView.keep) {
                    final String managerTag = WebViewManager.TAG;
                    final WebViewManager instance = WebViewManager.Holder.instance;
                    instance.release(wvId);
                    instance.sendEvent(wvId, "sdk_wv_close", null);
                }
            }
            if (this.container.getChildCount() > 1) {
                closeScreen = false;
            }
        }
        // Also reached when the container had one child or none to begin with.
        if (closeScreen) {
            super.onBackPressed();
            this.dispatchEvent("sdk_wv_back");
            AndroidUtil.runOnMainThread(new ClearWebViewsTask(this));
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        Logger.logInfoWithTag(CustomActivity.TAG, "onCreate");
        super.onCreate(bundle);
        // 1 is FEATURE_NO_TITLE and 1024 is FLAG_FULLSCREEN; the window feature must be requested
        // before setContentView.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        this.setContentView(this.container = new RelativeLayout(this));
        final ActivityHook hook = HookManager.Holder.instance.activityHook;
        if (hook != null) {
            hook.onCreate(this);
        }
        // Without an id there is no view to show, so a sdk_wv_show_fail event is reported and the
        // activity finishes.
        if (!this.getIntent().hasExtra("id")) {
            ReportHelper.dispatchEvent(null, Utils.buildEvent(null, "sdk_wv_show_fail", new HashMap<String, Object>() {
                {
                    this.put("error", "webview id invalid");
                }
            }));
            this.finish();
            return;
        }
        final int intExtra = this.getIntent().getIntExtra("id", 0);
        Logger.logInfoWithTag(CustomActivity.TAG, "initView start");
        final String managerTag = WebViewManager.TAG;
        final WebViewManager instance = WebViewManager.Holder.instance;
        final WebView timingWebView = instance.webViews.get(intExtra);
        // A View may have only one parent, so it is removed from its previous one first; addView
        // below would otherwise throw.
        if (timingWebView != null && timingWebView.getParent() != null) {
            ((ViewGroup)timingWebView.getParent()).removeView(timingWebView);
            Logger.logInfoWithTag(CustomActivity.TAG, String.format("initView remote from parent, webview %d", intExtra));
        }
        if (timingWebView == null) {
            ReportHelper.dispatchEvent(null, Utils.buildEvent(null, "sdk_wv_show_fail", new WebViewNotFoundError(this, intExtra)));
            Logger.logInfoWithTag(CustomActivity.TAG, String.format("open webview failed, webview %d not found", intExtra));
            this.finish();
        }
        else {
            // The web view is added before the close button so the button draws on top; -1 is
            // MATCH_PARENT and rule 13 is CENTER_IN_PARENT.
            instance.setContainer(this.container);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            params.addRule(13);
            timingWebView.setVisibility(View.VISIBLE);
            this.container.addView(timingWebView, params);
            instance.activities.put(intExtra, this);
            this.closeView = new DrawCrossMarkView(this, -7829368);
            this.container.addView(this.closeView);
            this.closeView.setOnClickListener(new BackClickListener(this));
            this.closeView.setVisibility(View.VISIBLE);
            final JsBridge jsBridge = instance.jsBridges.get(intExtra);
            final boolean closeHidden;
            if (jsBridge != null) {
                closeHidden = jsBridge.closeHidden;
            }
            else {
                closeHidden = false;
            }
            if (closeHidden) {
                this.closeVisible = false;
                this.showCloseButtonAnimated();
            }
            // A 40dp square pinned by rules 10 and 11 (ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT) with
            // 30px margins. Setting it after the hide request above is fine, because that request
            // only takes effect in a later posted runnable.
            final int dpToPx = AndroidUtil.dpToPx(this, 40.0f);
            final RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dpToPx, dpToPx);
            closeParams.addRule(10);
            closeParams.addRule(11);
            closeParams.setMargins(30, 30, 30, 30);
            this.closeView.setLayoutParams(closeParams);
            instance.sendEvent(intExtra, "sdk_wv_show", null);
            Logger.logInfoWithTag(CustomActivity.TAG, "initView end");
        }
        // Also runs on the not-found path, after finish has been called.
        this.applyFullscreenFlags();
    }
    
    @Override
    public void onDestroy() {
        Logger.logInfoWithTag(CustomActivity.TAG, "onDestroy");
        this.dispatchEvent("sdk_wv_destroy");
        WebViewManager.Holder.instance.setContainer(null);
        super.onDestroy();
        this.applyFullscreenFlags();
    }
    
    /**
     * Hides the window only when every child other than the close button is GONE. An INVISIBLE
     * child still counts as content and keeps the window shown, and an empty container also leads
     * to setVisible(false).
     */
    public final void hideIfNoContent() {
        for (int i = 0; i < this.container.getChildCount(); ++i) {
            final View child = this.container.getChildAt(i);
            final DrawCrossMarkView closeView = this.closeView;
            if ((closeView == null || child != closeView) && 8 != child.getVisibility()) {
                return;
            }
        }
        this.setVisible(false);
    }
    
    public final void applyFullscreenFlags() {
        // 5894 is 0x1706: LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION, LAYOUT_FULLSCREEN,
        // HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY.
        this.getWindow().getDecorView().setSystemUiVisibility(5894);
        Logger.logInfoWithTag("CustomActivity", String.format("setUiFlags::getSystemUiVisibility, %x", this.getWindow().getDecorView().getSystemUiVisibility()));
    }
    
    /**
     * Posting to the container with no delay applies the change on the UI thread from any caller;
     * with no container nothing happens. Showing fades alpha from 0 to 1 over 500 ms, while hiding
     * sets GONE at once.
     */
    public final void showCloseButtonAnimated() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (CustomActivity.this.closeVisible) {
                    if (CustomActivity.this.closeView != null) {
                        CustomActivity.this.closeView.setVisibility(View.VISIBLE);
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(CustomActivity.this.closeView, "alpha", new float[] { 0.0f, 1.0f });
                        animator.setDuration(500L);
                        animator.start();
                    }
                }
                else if (CustomActivity.this.closeView != null) {
                    CustomActivity.this.closeView.setVisibility(View.GONE);
                }
            }
        };
        final RelativeLayout container = this.container;
        if (container != null) {
            container.postDelayed(r, 0L);
        }
    }
    
    @Override
    public void onPause() {
        Logger.logInfoWithTag(CustomActivity.TAG, "onPause");
        super.onPause();
        this.dispatchEvent("sdk_wv_pause");
    }
    
    @Override
    public void onResume() {
        Logger.logInfoWithTag(CustomActivity.TAG, "onResume");
        super.onResume();
        this.dispatchEvent("sdk_wv_resume");
        this.applyFullscreenFlags();
    }
    
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // The system can clear the immersive flags while the window is unfocused, so they are set
        // again whenever focus returns.
        if (hasFocus) {
            this.getWindow().getDecorView().setSystemUiVisibility(5894);
            Logger.logInfoWithTag("CustomActivity", String.format("getSystemUiVisibility, %x", this.getWindow().getDecorView().getSystemUiVisibility()));
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
