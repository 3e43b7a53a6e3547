/*
 * Loads share settings for each scene from the server, keeps them in a map keyed by Scene, and
 * starts shares to WhatsApp or SMS with the stored download link. getInstance creates the single
 * instance and calls requestInviteConfigs while the map is empty. That request posts the uid,
 * token and session id. On a JSONArray reply it binds each element to a Share, stores it, starts
 * an image download for entries with an image URL, then dispatches "HN_ShareMng". The share
 * methods read the map, so the scene must already be loaded; both log an "af_share" AppsFlyer
 * event carrying the user id, platform and scene value.
 */
package org.melrador.downloader.activity.insta_rewards.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.appsflyer.AppsFlyerLib;

import app.settings.AppSettings;
import app.api.request.ApiRequests;
import app.api.request.ImageFileManager;
import app.api.request.InviteConfigsHandler;
import app.event.bus.EventBus;
import app.apk.share.ApkStorage;
import app.apk.share.ShareRequest;
import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

public class ShareMng {

    /**
     * Each constant's number is matched against the type field of a loaded Share and sent as
     * bt_scene in share events.
     */
    public enum Scene {

        def(0),
        //sign daily
        sign_daily(1),
        //offerwall
        offerwall(2),
        //newer_reward
        newer_reward(3),
        //newer_task
        newer_task(4),
        //withdraw
        withdraw(5),
        //share apk
        share_apk(6),
        //sign continuous
        sign_continuous(7),
        //recharge
        recharge(8),

        nine(9),
        ten(10),
        eleven(11),
        twelve(12);

        public int value;
        Scene(int value) {
            this.value = value;
        }

        /**
         * Tests the listed constants in turn and falls back to def. For example, fromValue(7)
         * returns sign_continuous, while 0, 6 (share_apk is not tested) and any number above 12
         * all return def.
         */
        public static Scene fromValue(int value) {

            if (value == sign_daily.value) {

                return sign_daily;
            }
            if (value == offerwall.value) {

                return offerwall;
            }
            if (value == newer_reward.value) {

                return newer_reward;
            }
            if (value == newer_task.value) {

                return newer_task;
            }
            if (value == withdraw.value) {

                return withdraw;
            }
            if (value == sign_continuous.value) {

                return sign_continuous;
            }
            if (value == recharge.value) {

                return recharge;
            }
            if (value == nine.value) {

                return nine;
            }
            if (value == ten.value) {

                return ten;
            }
            if (value == eleven.value) {

                return eleven;
            }
            if (value == twelve.value) {

                return twelve;
            }

            return def;
        }
    }

    /**
     * The one shared instance, created lazily inside getInstance under the class lock.
     */
    public static ShareMng instance;

    /**
     * Filled by the request callback; getInstance checks whether it is empty to decide whether to
     * fetch again. Entries that map to the same scene overwrite each other and the last one wins,
     * so all unknown types collapse into the single def entry.
     */
    public Map<Scene, IRDataMng.Share> shares = new HashMap<>();

    public final void requestInviteConfigs() {

        ApiRequests api = ApiRequests.getInstance();
        ApiRequests.DataCallback callback = new ApiRequests.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                // Only a JSONArray reply is handled; null or any other type leaves shares
                // unchanged and dispatches no event.
                if (data != null && data instanceof JSONArray) {

                    JSONArray jsonArray = (JSONArray) data;
                    try {

                        // A JSONException on any element stops the loop: earlier entries stay in
                        // shares, but HN_ShareMng is not dispatched.
                        for (int i = 0; i < jsonArray.length(); ++i) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Gson _gson = new Gson();
                            // Each element is turned back into a string so Gson can bind it to
                            // Share.
                            IRDataMng.Share share = _gson.fromJson(jsonObject.toString(), IRDataMng.Share.class);

                            Scene scene = Scene.fromValue(share.type);
                            shares.put(scene, share);

                            if (! TextUtils.isEmpty(share.imgUrl)) {

                                // The image loads asynchronously and imgFilePath is set only when
                                // this callback runs, so a WhatsApp share started before then
                                // passes no image file.
                                ImageFileManager.getInstance().loadImage(share.imgUrl, new ImageFileManager.ResultCallback() {
                                    @Override
                                    public void onResult(String filepath, String url) {

                                        share.imgFilePath = filepath;
                                    }
                                });
                            }
                        }

                        // notify listeners that the share configs are loaded
                        EventBus.dispatchEvent("HN_ShareMng", 1);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        AndroidUtil.logLong("ShareConfig anly fail:" + e.toString(), false);
                    }

                }
            }

            // A failure leaves shares empty, so the next getInstance call sends the request again.
            @Override
            public void onRequestFailed(String errMsg) {

            }
        };

        // With no uid, no request is sent and shares stays empty. getInstance calls this method
        // again while shares is empty.
        if (TextUtils.isEmpty(ApiRequests.getInstance().userId)) {

            log(String.format("requestInviteConfigs fail for params uid:%s", api.userId));
        }
        else {

            String url = AppSettings.apiHost + "/api/user/invite/style/v6";

            JSONObject params = new JSONObject();
            // If the uid cannot be put, the method returns without sending; any other exception is
            // only printed and the request still goes out.
            try {
                params.put("uid", ApiRequests.getInstance().userId);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The uid travels both in the body and in the headers, next to the token and session
            // id.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("uid", ApiRequests.getInstance().userId);
            headers.put("token", ApiRequests.getInstance().token);
            headers.put("sid", ApiRequests.getInstance().sessionId);

            AndroidUtil.logLong("IRRequest requestInviteConfigs url: " + url, false);
            AndroidUtil.logLong("IRRequest requestInviteConfigs json: " + params.toString(), false);
            // only the header names are logged, the values hold the session token
            AndroidUtil.logLong("IRRequest requestInviteConfigs headers: " + headers.keySet().toString(), false);

            // The reply reaches the callback above through InviteConfigsHandler, which also holds
            // the api instance.
            RequestBuilder.sendPost(url, headers, params, new InviteConfigsHandler(api, callback));
        }
    }

    /**
     * Prefixes each message with the class name before passing it to logLong.
     */
    public static void log(String msg) {
        msg = "ShareMng " + msg ;
        AndroidUtil.logLong(msg, false);
    }

    public void shareToWhatsApp(final Activity activity, final Scene scene) {

        log("begin shareToWhatsApp");

        // When WhatsApp is absent the whole call is handed to shareToSms, which logs its own SMS
        // event instead of the WhatsApp one.
        if (! AndroidUtil.isPackageInstalled("com.whatsapp")) {

            log("WhatsApp is uninstalled, so share switch to SMS");
            shareToSms(activity, scene);
            return;
        }

        // Both values come from the stored config for this scene.
        final IRDataMng.Share share = shares.get(scene);
        final String downloadUrl = shares.get(scene).downloadUrl;

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("bt_user_id", IRDataMng.INSTANCE().author.uid);
        eventValue.put("platform", "WhatsApp");
        eventValue.put("bt_scene", scene.value);
        AppsFlyerLib.getInstance().logEvent(AndroidUtil.getApplication(), "af_share", eventValue);
        AndroidUtil.logLong("shared to whatsapp and af event is to be reported, and scene is " + scene, false);

        AppsFlyerLib.getInstance().setDebugLog(true);

        log("shareToWhatsApp reach image url:" + share.imgUrl);

        // An image that is missing or not yet downloaded gives a null file, which is passed on
        // unchanged.
        final File imageFile = TextUtils.isEmpty(share.imgFilePath) ? null : new File(share.imgFilePath);

        // The permission request runs on the main thread. ShareRequest carries this manager, the
        // activity, the image and the link into ApkStorage's storage-permission request.
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ApkStorage.getInstance().requestStoragePermission(activity, new ShareRequest(ShareMng.this, activity, imageFile, downloadUrl));
            }
        });
    }

    /**
     * Lazy creation with a second check under the lock, so only one instance is made. The configs
     * are requested again on each call while shares is empty, so a first call before login (no uid
     * yet) or a failed request is not the last one.
     */
    public static ShareMng getInstance() {

        // Fast path once configs are loaded, with no locking.
        if (instance != null && !instance.shares.isEmpty()) {
            return instance;
        }

        synchronized (ShareMng.class) {

            if (instance == null) {

                instance = new ShareMng();
            }
            if (instance.shares.isEmpty()) {

                instance.requestInviteConfigs();
            }
        }

        return instance;
    }

    /**
     * Returns null for a scene that has no loaded config.
     */
    public IRDataMng.Share getShare(Scene scene) {

        return shares.get(scene);
    }

    /**
     * The intent and the analytics event both run on the main thread. The smsto: URI has no
     * recipient, and the message body is just the scene's download URL.
     */
    public void shareToSms(final Activity activity, final Scene scene) {

        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                Uri uri = Uri.parse("smsto:");
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", getShare(scene).downloadUrl);
                // startActivity runs before the event is logged, so an exception here means no
                // event is reported.
                activity.startActivity(smsIntent);

                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("bt_user_id", IRDataMng.INSTANCE().author.uid);
                eventValue.put("platform", "SMS");
                eventValue.put("bt_scene", scene.value);
                AppsFlyerLib.getInstance().logEvent(AndroidUtil.getApplication(), "af_share", eventValue);
                AppsFlyerLib.getInstance().setDebugLog(true);
                AndroidUtil.logLong("shared to sms and af event is to be reported, and scene is " + scene, false);
            }
        });

    }

}
