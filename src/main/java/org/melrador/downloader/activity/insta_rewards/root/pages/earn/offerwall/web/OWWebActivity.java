/*
 * Hosts an offer page in a full-screen web view with an optional close button and links it to a
 * JavaScript bridge whose page requests reach handleBridgeMessage. launch passes the channel,
 * offer id and closable flag through the Intent, and passes the finish listener through a static
 * field that onCreate picks up. onCreate wires the bridge, starts a recommended-task pick and
 * queries the offer for the given channel and id. A permission request from the page may open the
 * push prompt, and onResume then reports the permission state and tells the page it is shown.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.insta.rewards.R;

import app.offerwall.task.OfferWallTaskManager;
import app.offerwall.task.RecommendTaskPicker;
import app.offerwall.web.CloseClickListener;
import app.offerwall.web.LayoutChangeLogger;
import app.offerwall.web.MainPostRunnable;
import app.offerwall.web.OWJsBridge;
import app.offerwall.web.OWTaskListCallback;
import app.offerwall.web.OfferUrlLoader;
import app.offerwall.web.WebCallback;
import app.events.PermissionHelper;
import app.util2.AndroidUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.ui.BaseActivity;
import org.melrador.downloader.view.BaseWebView;

public class OWWebActivity extends BaseActivity implements OWJsBridge.WebActivityHost {
    public static interface OnFinishedListener {
        void onFinished();
    }

    public BaseWebView webView;
    public ImageView closeButton;
    public OnFinishedListener finishListener;
    public String offerId;
    public String channel;
    public boolean closable;
    public OWJsBridge jsBridge;
    public List<OWTask> tasks;
    public OWTask currentTask;
    public boolean pendingPushPermission;


    /**
     * A null context falls back to the application. The listener cannot travel in the Intent, so
     * it is parked in pendingFinishListener; if launch runs twice before onCreate, both activities
     * take the later listener.
     */
    public static void launch(Context context, String channel, String offerId, boolean closable, OnFinishedListener finishListener) {
        if (context == null) {
            context = AndroidUtil.getApplication();
        }

        Intent intent = new Intent(context, OWWebActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("offerId", offerId);
        intent.putExtra("closable", closable);
        context.startActivity(intent);
        pendingFinishListener = finishListener;
    }

    @Override
    public void finish() {
        // The listener is the one captured in onCreate. It is not called here but wrapped in
        // MainPostRunnable and handed to runInBackground.
        super.finish();

        if (finishListener != null) {
            AndroidUtil.runInBackground(new MainPostRunnable(this, new Runnable() {
                @Override
                public void run() {
                    finishListener.onFinished();
                }
            }));
        }
    }

    public static OnFinishedListener pendingFinishListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field is not cleared after reading, so any later instance created here picks
        // up the same listener unless launch replaces it.
        finishListener = pendingFinishListener;

        Intent intent = getIntent();
        offerId = intent.getStringExtra("offerId");
        channel = intent.getStringExtra("channel");
        // When the extra is missing, closable defaults to false and the close button stays hidden.
        closable = intent.getBooleanExtra("closable", false);

        RelativeLayout root = new RelativeLayout(this);
        root.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams wvlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = new BaseWebView(this);
        webView.setLayoutParams(wvlp);
        webView.addOnLayoutChangeListener(new LayoutChangeLogger(this));
        root.addView(webView);

        closeButton = new ImageView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                AndroidUtil.dpToPx(this, 24),
                AndroidUtil.dpToPx(this, 24)
        );
        // Places a 24 dp button at the top-right, 44 dp down and 30 dp in from the right edge.
        lp.setMargins(0, AndroidUtil.dpToPx(this, 44), AndroidUtil.dpToPx(this, 30), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(lp);
        closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
        closeButton.setBackgroundResource(R.drawable.ic_close);
        closeButton.setOnClickListener(new CloseClickListener(this));
        root.addView(closeButton);

        setContentView(root);


        jsBridge = new OWJsBridge();
        BaseWebView bridgeWebView = webView;
        WebCallback webCallback = new WebCallback(this);
        // webView was just created, so this check always passes. The bridge is registered under
        // its interfaceName before the offer query is issued.
        if (bridgeWebView != null) {
            jsBridge.callback = webCallback;
            jsBridge.webView = bridgeWebView;
            bridgeWebView.addJavascriptInterface(jsBridge, jsBridge.interfaceName);
        }
        OfferWallTaskManager taskManager = OfferWallTaskManager.getInstance();
        taskManager.executor.execute(new RecommendTaskPicker(taskManager, 6, null, new OWTaskListCallback(this)));
        jsBridge.webActivity = this;
        OfferWallTaskManager.getInstance().queryTask(channel, offerId, new OfferUrlLoader(this));

    }

    /**
     * Answers page requests by name; any other name does nothing. "h5_permission" replies with the
     * stored permission JSON as "ad_permission" and ignores msg, so null is allowed.
     * "h5_permission_set" replies the same way when push is already granted; otherwise it reads
     * msg's "permission" array and, if the first entry is "push", marks the request pending and
     * opens the prompt. A missing key surfaces as a JSONException, which is only printed.
     */
    public void handleBridgeMessage(String task, JSONObject msg) {
        try {
            if (task.equals("h5_permission")) {
                String str = IRDataMng.WVPermission.getInstance().toJsonString();
                JSONObject permissionJSON = new JSONObject(str);
                jsBridge.sendWebMessage("ad_permission", permissionJSON);
            } else if (task.equals("h5_permission_set")) {
                if (PermissionHelper.isPushGranted()) {
                    handleBridgeMessage("h5_permission", null);
                } else {
                    JSONArray ar = (JSONArray) msg.get("permission");

                    if (ar != null && ar.length() > 0) {
                        String p = (String) ar.get(0);
                        if (p.equals("push")) {
                            pendingPushPermission = true;
                            PermissionHelper.requestPushPermission(this);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set by handleBridgeMessage before the push prompt opens; cleared first so the refreshed
        // permission state is sent once per request.
        if (pendingPushPermission) {
            pendingPushPermission = false;
            handleBridgeMessage("h5_permission", null);
        }

        // Sends "ad_show" on every resume, including the first one after onCreate.
        if (jsBridge != null) {
            try {
                jsBridge.sendWebMessage("ad_show", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
