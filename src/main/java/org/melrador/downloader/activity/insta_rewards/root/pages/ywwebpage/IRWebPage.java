/*
 * Hosts an H5 web page and exchanges JSON events with it through a JsBridge. Incoming bridge
 * messages reach onMessage, which pulls out "event" and the optional "data" object and passes them
 * to handleEvent. handleEvent maps each event name to app event-bus dispatches, activity launches,
 * share intents, downloads or replies sent back through sendToH5. Configuration is pushed once:
 * the h5_ready event sets h5Ready and calls sendConfigToH5, which sends ad_config_h5 on the main
 * thread and then marks h5Configured. onFinishInflate creates the bridge, so it must have run
 * before anything is sent.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages.ywwebpage;

import app.analytics.AnalyticsSdk;
import app.util2.AndroidUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.messaging.util.AppUtils;

import com.google.gson.Gson;
import com.insta.rewards.R;

import app.api.request.ApiRequests;
import app.events.HandlerRegistry;
import app.download.tasks.MarkAllReadTask;
import app.event.bus.EventBus;
import app.offerwall.task.OfferWallTaskManager;
import app.brironex.page.listener.OfferTrackCallback;
import app.brironex.page.listener.PopupShowTask;
import app.brironex.page.listener.PageClickListener;
import app.brironex.page.listener.OfferPostCallback;
import app.apk.share.MoreShareTask;
import app.rewards.dialog.DownloadTipsPopup;
import shared.app.core.web.bridge.JsBridge;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.BTWebActivity;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.download.DownLoadActivity;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

public class IRWebPage extends LinearLayout implements JsBridge.Listener {
    public JsBridge bridge;
    public RelativeLayout container;
    public ProgressBar loading;
    public View loadContainer;
    /**
     * Built in onFinishInflate with a 50dp value and sourcePage "webview".
     */
    public DownloadTipsPopup loadingIndicator;
    /**
     * Set only by the h5_ready event. Together with h5Configured it gates sendConfigToH5: nothing
     * is sent before the page reports ready, and nothing is sent again once configured.
     */
    public boolean h5Ready;
    // Set once the config has been sent to the H5 page
    public boolean h5Configured;

    @Override
    public void onMessage(JSONObject message) {
        AndroidUtil.logLong("onReceiveYWMessage: " + message.toString(), false);
        try {
            // "event" is required, so a message without it throws and is only logged. "data" is
            // optional and becomes null when absent.
            handleEvent(message.getString("event"), message.has("data") ? message.getJSONObject("data") : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendBackRequest() {
        try {
            // Passing null makes sendToH5 send an empty JSON object as the data.
            sendToH5("ad_back_req", null);
        } catch (JSONException e) {
            e.printStackTrace();
            AndroidUtil.logLong(String.format("adShow Error : %s", e.toString()), false);
        }
    }

    public void sendAdShow() {
        try {
            sendToH5("ad_show", null);
        } catch (JSONException e) {
            e.printStackTrace();
            AndroidUtil.logLong(String.format("adShow Error : %s", e.toString()), false);
        }
    }

    /**
     * Compares the event name against fixed names in order, and unknown names do nothing. A
     * missing required key throws JSONException to the caller, which skips the onEventHandled call
     * at the end.
     */
    public void handleEvent(String event, JSONObject data) throws JSONException {
        if (event.equals("h5_ready")) {
            h5Ready = true;
            sendConfigToH5();
        } else if (event.equals("h5_login_req")) {
            IRDataMng.WVLoginRsp rsp = new IRDataMng.WVLoginRsp();
            // Reports 1 when a userInfo exists and 0 otherwise. The Gson text is parsed back into
            // a JSONObject by sendToH5.
            rsp.login = IRDataMng.INSTANCE().userInfo == null ? 0 : 1;
            sendToH5("ad_login_rsp", new Gson().toJson(rsp));
        } else if (event.equals("h5_tab_req")) {
            // The tab index is dispatched as HN_Tab before "sub" is examined, so the tab switch
            // happens even when sub is absent or unrecognised.
            EventBus.dispatchEvent("HN_Tab", new Gson().fromJson(data.toString(), IRDataMng.WVTabReq.class).index);
            if (data.has("sub")) {
                JSONObject sub = data.getJSONObject("sub");
                if (sub.has("event")) {
                    // Maps sub-events to HN_Me values: task is 2, withdraw is 3, profile is 4 and
                    // invite is 5. Any other name dispatches nothing further.
                    String subEvent = sub.getString("event");
                    if (!TextUtils.isEmpty(subEvent)) {
                        // Section to open inside the "me" tab
                        if (subEvent.equals("task")) {
                            EventBus.dispatchEvent("HN_Me", 2);
                        } else if (subEvent.equals("withdraw")) {
                            EventBus.dispatchEvent("HN_Me", 3);
                        } else if (subEvent.equals("profile")) {
                            EventBus.dispatchEvent("HN_Me", 4);
                        } else if (subEvent.equals("invite")) {
                            EventBus.dispatchEvent("HN_Me", 5);
                        }
                    }
                }
            }
        } else if (event.equals("h5_back_rsp")) {
            // Only state 1 acts. It stores the current time in HandlerRegistry.Timing.timestamp
            // and shows the exit prompt.
            if (data != null && data.has("state") && data.getInt("state") == 1) {
                HandlerRegistry.Timing.timestamp = System.currentTimeMillis();
                AndroidUtil.showToast("Click again to exit the app");
            }
        } else if (event.equals("h5_data_changed")) {
            // Only a user-info change acts. It dispatches HN_UserInfo with 3 and queries the
            // Profile new-user task with type 0, with results going to an OfferPostCallback bound
            // to this page.
            if (data != null && new Gson().fromJson(data.toString(), IRDataMng.WVDataChange.class).type
                    .equals(IRDataMng.WVDataChange.Type_user_info)) {
                EventBus.dispatchEvent("HN_UserInfo", 3);
                OfferWallTaskManager.getInstance().queryNewUserTask(OWTask.Code.Profile, 0, new OfferPostCallback(this));
            }
        } else if (event.equals("h5_open_page")) {
            if (data != null) {
                IRDataMng.WVOpenPage page = new Gson().fromJson(data.toString(), IRDataMng.WVOpenPage.class);
                if (!TextUtils.isEmpty(page.target)) {
                    if (page.target.equals(IRDataMng.WVOpenPage.tg_download)) {
                        // Queues a MarkAllReadTask on the DLManager task queue, then opens
                        // DownLoadActivity and reports the analytics event.
                        DLManager manager = DLManager.getInstance();
                        MarkAllReadTask loader = new MarkAllReadTask(manager);
                        manager.taskQueue.execute(loader);
                        DownLoadActivity.launch();
                        AnalyticsSdk.reportEvent("showMyFilesPage", "myfilesPage", null, "mePage");
                    } else if (page.target.equals(IRDataMng.WVOpenPage.tg_bind_mobile)) {
                        EventBus.dispatchMessage("HN_PopFrag", 1, data.getJSONObject("data"));
                    } else if (page.target.equals(IRDataMng.WVOpenPage.tg_webview)) {
                        // title, url and closable are all read with required getters, so any
                        // missing key throws out of handleEvent.
                        JSONObject pageData = data.getJSONObject("data");
                        BTWebActivity.launch(getContext(), pageData.getString("title"),
                                pageData.getString("url"), null, pageData.getBoolean("closable"));
                    } else if (page.target.equals(IRDataMng.WVOpenPage.tg_scheme)) {
                        IRDataMng.WVOpenPage.Data schemeData = page.data;
                        // Both app and url must be non-empty, otherwise nothing is opened.
                        if (schemeData != null && !TextUtils.isEmpty(schemeData.app) && !TextUtils.isEmpty(page.data.url)) {
                            if (page.data.app.equals(IRDataMng.WVOpenPage.Data.app_whatsapp)) {
                                // Without the WhatsApp package installed, a toast is shown instead
                                // of launching the intent.
                                if (!AndroidUtil.isPackageInstalled("com.whatsapp")) {
                                    AndroidUtil.showToast("Please install WhatsApp first");
                                } else {
                                    String shareUri;
                                    try {
                                        // Encodes the URL so it survives as the text query
                                        // parameter. For example, "a b&c" becomes "a+b%26c".
                                        shareUri = "whatsapp://send?text=" + URLEncoder.encode(page.data.url, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        // This path returns early, so it calls the hook itself to
                                        // keep onEventHandled running for this event.
                                        onEventHandled();
                                        return;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUri));
                                    getContext().startActivity(intent);
                                }
                            } else if (page.data.app.equals(IRDataMng.WVOpenPage.Data.app_sms)) {
                                // "smsto:" carries no recipient, so the user picks one and the URL
                                // becomes the message body.
                                Uri uri = Uri.parse("smsto:");
                                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                intent.putExtra("sms_body", page.data.url);
                                getContext().startActivity(intent);
                            }
                        }
                    } else if (page.target.equals(IRDataMng.WVOpenPage.tg_reward_pop) && page.data != null) {
                        if (page.data.from.equals(IRDataMng.WVOpenPage.Data.from_withdraw)) {
                            ShareMng mng = ShareMng.getInstance();
                            ShareMng.Scene withdraw = ShareMng.Scene.withdraw;
                            // The reward popup is queued only when ShareMng has a share for the
                            // withdraw scene. It carries the page's cash and coin values.
                            if (mng.getShare(withdraw) != null) {
                                OWTaskRewardPop.RewardParams args = new OWTaskRewardPop.RewardParams(withdraw, null, page.data.cash, page.data.coin);
                                DialogManager.addDialog(DialogManager.Dlg.task_reward, args, null);
                            }
                        } else if (page.data.from.equals(IRDataMng.WVOpenPage.Data.from_recharge)) {
                            ShareMng mng = ShareMng.getInstance();
                            ShareMng.Scene recharge = ShareMng.Scene.recharge;
                            // Same as the withdraw case, but it checks and passes the recharge
                            // scene.
                            if (mng.getShare(recharge) != null) {
                                OWTaskRewardPop.RewardParams args = new OWTaskRewardPop.RewardParams(recharge, null, page.data.cash, page.data.coin);
                                DialogManager.addDialog(DialogManager.Dlg.task_reward, args, null);
                            }
                        }
                    }
                }
            }
        } else if (event.equals("ow_h5_task_ad")) {
            if (data != null) {
                String task = data.getString("task");
                // type defaults to 0 when absent. The task name is converted with
                // OWTask.Code.fromName, and results go to an OfferTrackCallback bound to this
                // page.
                int type = data.has("type") ? data.getInt("type") : 0;
                OfferWallTaskManager.getInstance().queryNewUserTask(OWTask.Code.fromName(task), type, new OfferTrackCallback(this));
            }
        } else if (event.equals("h5_life_event") && data != null) {
            // The data is forwarded whole as a WVLifeEvent under HN_WVLifeEvent with 0.
            EventBus.dispatchMessage("HN_WVLifeEvent", 0,
                    new Gson().fromJson(data.toString(), IRDataMng.WVLifeEvent.class));
        } else if (event.equals("h5_share_req") && data != null) {
            IRDataMng.WVShare share = new Gson().fromJson(data.toString(), IRDataMng.WVShare.class);
            ShareMng mng = ShareMng.getInstance();
            // The activity is located from this view's context, for use by the share calls.
            Activity activity = AndroidUtil.findActivityFromView(this);
            if (share != null) {
                String channel = share.channel;
                // sms uses shareToSms, and more runs a MoreShareTask on the main thread. An empty
                // channel or any other value falls back to WhatsApp sharing.
                if (!TextUtils.isEmpty(channel)) {
                    if (channel.equals(IRDataMng.WVShare.CHN_sms)) {
                        mng.shareToSms(activity, ShareMng.Scene.def);
                    } else if (channel.equals(IRDataMng.WVShare.CHN_more)) {
                        ShareMng.Scene def = ShareMng.Scene.def;
                        AndroidUtil.runOnMainThread(new MoreShareTask(mng, def, activity));
                    } else {
                        mng.shareToWhatsApp(activity, ShareMng.Scene.def);
                    }
                } else {
                    mng.shareToWhatsApp(activity, ShareMng.Scene.def);
                }
            }
        } else if (event.equals("h5_download_apk") && data != null) {
            // All four keys are required by getString. Beyond that, bundle and url must be
            // non-empty before the download is added and the popup task is posted to the main
            // thread.
            String icon = data.getString("icon");
            String title = data.getString("title");
            String bundle = data.getString("bundle");
            String url = data.getString("url");
            if (!TextUtils.isEmpty(bundle) && !TextUtils.isEmpty(url)) {
                DLManager.getInstance().addDownload(null, title, icon, url, bundle);
                AndroidUtil.runOnMainThread(new PopupShowTask(this));
            }
        }
        // Runs for every event that completes without an exception, including unknown events.
        onEventHandled();
    }

    @Override
    public void onError(String s) {
        // Bridge errors are only logged.
        AndroidUtil.logLong("MeView onError:" + s, false);
    }

    @Override
    public void onFinishInflate() {
        // Inflated children are looked up here, so the ids container, loading and load_container
        // must exist in the layout.
        super.onFinishInflate();
        container = (RelativeLayout) findViewById(R.id.container);
        // The bridge is created here rather than in the constructor. sendToH5 dereferences it, so
        // sending before inflation finishes would fail.
        bridge = new JsBridge();
        loadingIndicator = new DownloadTipsPopup(getContext(), AndroidUtil.dpToPx(getContext(), 50.0F), true);
        loadingIndicator.sourcePage = "webview";
        loading = (ProgressBar) findViewById(R.id.loading);
        GradientDrawable drawable = new GradientDrawable();
        // Gives the progress spinner a rounded background with 10dp corners.
        drawable.setCornerRadius(AndroidUtil.dpToPx(getContext(), 10.0F));
        drawable.setColor(AndroidUtil.toColor(Integer.valueOf(0xBB333333)));
        loading.setBackground(drawable);
        loadContainer = findViewById(R.id.load_container);
        // Clicks on the loading overlay go to a PageClickListener bound to this page.
        loadContainer.setOnClickListener(new PageClickListener(this));
    }

    public IRWebPage(Context context, AttributeSet set) {
        super(context, set);
    }

    public void sendToH5(String event, String data) throws JSONException {
        // Null data becomes an empty object. Non-null data must be valid JSON object text, or
        // JSONException is thrown to the caller.
        bridge.send(event, data == null ? new JSONObject() : new JSONObject(data));
    }

    // Hook run after every handled H5 event
    public void onEventHandled() {}

    public void sendConfigToH5() {
        // The checks run inside the posted runnable, so they read h5Ready and h5Configured at run
        // time, not at call time.
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidUtil.logLong("sendConfigToH5 h5Configed:" + IRWebPage.this.h5Configured + " h5Ready:" + IRWebPage.this.h5Ready, false);
                    IRWebPage page = IRWebPage.this;
                    // Returns early when already configured or when the page has not reported
                    // ready.
                    if (page.h5Configured || !page.h5Ready) {
                        return;
                    }
                    JSONObject header = ApiRequests.getInstance().buildHeaders();
                    // Returning on null headers leaves h5Configured false, so a later call can try
                    // again.
                    if (header == null) {
                        return;
                    }
                    IRDataMng.WVConfig config = IRDataMng.WVConfig.instance();
                    MainActivity activity = MainActivity.instance;
                    // Defaults to "off". The value goes into the header under the key "whithdraw"
                    // and into the payload under "withdraw".
                    String withdrawStatus = AppUtils.getWithdrawStatus(activity, "status", "off");
                    String configJson = new Gson().toJson(config);
                    header.put("whithdraw", withdrawStatus);
                    // The payload is the Gson form of WVConfig, parsed back into a JSONObject with
                    // the headers nested under "header".
                    JSONObject payload = new JSONObject(configJson);
                    payload.put("header", header);
                    payload.put("withdraw", withdrawStatus);
                    IRWebPage.this.sendToH5("ad_config_h5", payload.toString());
                    // Set only after sendToH5 returns. A JSONException leaves it false, and the
                    // next call retries.
                    IRWebPage.this.h5Configured = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
