/*
 * Submits the phone number and verification code held by BindMobileFragment to the bind-phone
 * endpoint. It first checks that a phone, then a code, is present, and shows a toast naming the
 * first one that is missing. A valid tap builds a JSON body and session headers from the
 * ApiRequests singleton, logs an AppsFlyer registration event and posts through BindMobileHandler.
 * On success it refreshes the host's user info, dispatches the bind-mobile callback on the event
 * bus and removes the popup. On failure it shows a toast.
 */
package app.newuser.dialog;

import app.analytics.AnalyticsSdk;
import android.text.TextUtils;
import android.view.View;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

import app.api.request.ApiRequests;
import app.api.request.BindMobileHandler;
import app.event.bus.EventBus;
import app.rewards.home.PopupCallbackAdapter;
import app.rewards.home.RewardsFragment;
import app.settings.AppSettings;
import app.strings.StringRes;
import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

public class BindSubmitClickListener implements View.OnClickListener {
    public final BindMobileFragment fragment;

    public BindSubmitClickListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        JSONObject object = null;
        // Reported on every tap before any input check, and only when both tracking values are set.
        if (!TextUtils.isEmpty(this.fragment.trackingClickEvent) && !TextUtils.isEmpty(this.fragment.trackingPage)) {
            AnalyticsSdk.reportEvent(this.fragment.trackingClickEvent, this.fragment.trackingPage, null, null);
        }
        String message;
        // The phone is checked before the code, so with both empty only the phone message is
        // shown.
        if (TextUtils.isEmpty(this.fragment.phoneNumber)) {
            message = "Please input your phone number";
        } else {
            if (!TextUtils.isEmpty(this.fragment.verificationCode)) {
                String phone = this.fragment.phoneNumber;
                OWTask task = this.fragment.owTask;
                // owTask is null when TaskLoadCallback got no tasks, and then neither id is sent.
                String offerId = task == null ? null : task.offerId;
                String clickId = task == null ? null : task.clickId;
                ApiRequests requests = ApiRequests.getInstance();
                // selectedAreaCode was set to the first list entry in onViewCreated, so it is not
                // null here.
                String areaCode = this.fragment.selectedAreaCode.areaCode;
                String code = this.fragment.verificationCode;
                ApiRequests.DataCallback callback = new ApiRequests.DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The popup is closed only when a flow listener exists. Without one, a
                        // successful bind leaves the popup open.
                        BindMobileFragment.BindFlowListener listener = fragment.flowListener;
                        if (listener != null) {
                            PopupCallbackAdapter adapter = (PopupCallbackAdapter) listener;
                            adapter.rewardsFragment.fetchUserInfo();
                            EventBus.dispatchMessage("HN_Me", 6, IRDataMng.WVCallback.getBindMobileCallback());
                            RewardsFragment.removePopupFragment(adapter.rewardsFragment);
                        }
                    }

                    @Override
                    public void onRequestFailed(String error) {
                        AndroidUtil.showToast(StringRes.translate("Bind failed, please try again later"));
                        AndroidUtil.logLong("BindMobileFrag bind failed error: " + error, false);
                    }
                };
                // An empty userId stops the request here and goes straight to the failure toast.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(requests.userId) && !TextUtils.isEmpty(code)) {
                    String url = AppSettings.apiHost + "/api/user/phone/bindPhone/v2";
                    try {
                        object = RequestBuilder.buildBaseJson();
                        object.put("uid", ApiRequests.getInstance().userId);
                        object.put("mobile", phone);
                        object.put("areaCode", areaCode);
                        object.put("verificationCode", code);
                        // The ids are sent only as a pair. If either one is empty, both are left
                        // out.
                        if (!TextUtils.isEmpty(offerId) && !TextUtils.isEmpty(clickId)) {
                            object.put("offerId", offerId);
                            object.put("clickId", clickId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The session headers come from the same ApiRequests singleton that supplies
                    // the uid in the body.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("uid", ApiRequests.getInstance().userId);
                    headers.put("token", ApiRequests.getInstance().token);
                    headers.put("sid", ApiRequests.getInstance().sessionId);
                    AndroidUtil.logLong("IRRequest bindMobile url: " + url, false);
                    // Only the keys are logged so the verification code and token stay out of the log.
                    AndroidUtil.logLong("IRRequest bindMobile json: " + (object == null ? null : object.names()), false);
                    AndroidUtil.logLong("IRRequest bindMobile headers: " + headers.keySet(), false);
                    // The registration event is logged before the request is sent, so it is
                    // reported whatever the bind result turns out to be.
                    HashMap<String, Object> eventValues = new HashMap<>();
                    eventValues.put("af_registration_method", "mobile");
                    eventValues.put("bt_user_register_id", phone);
                    eventValues.put("bt_user_id", requests.userId);
                    AppsFlyerLib.getInstance().logEvent(AndroidUtil.getApplication(), "af_complete_registration", eventValues);
                    AndroidUtil.logLong("mobile bind and af event is to be reported", false);
                    AppsFlyerLib.getInstance().setDebugLog(true);
                    // BindMobileHandler receives the callback and calls onSuccess or
                    // onRequestFailed with the server result.
                    RequestBuilder.sendPost(url, headers, object, new BindMobileHandler(requests, callback));
                } else {
                    callback.onRequestFailed(String.format("bindMobile fail for params mobile:%s uid:%s checkCode:%s", phone,
                            requests.userId, code));
                }
                // Returns here so the missing-input toast below is not shown after a request or a
                // param failure.
                return;
            }
            message = "Please input verification code";
        }
        // Reached only when the phone or the code is empty.
        AndroidUtil.showToast(StringRes.translate(message));
    }
}
