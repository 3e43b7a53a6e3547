/*
 * Requests a verification code for the phone number held by BindMobileFragment. A tap is handled
 * only while the send button is in state 1. The number must fully match the selected area code's
 * regular expression, or a toast reports it as invalid. A valid number moves the button to state 2
 * and posts uid, mobile, area code and app identifiers through CheckCodeHandler. Success starts a
 * 60-second CountdownTimerTask, and any failure shows a toast and returns the button to state 1.
 */
package app.newuser.dialog;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

import app.api.request.ApiRequests;
import app.api.request.CheckCodeHandler;
import app.settings.AppSettings;
import app.strings.StringRes;
import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

public class SendCodeClickListener implements View.OnClickListener {
    public final BindMobileFragment fragment;

    public SendCodeClickListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while sending (state 2) or counting down (state 3).
        if (this.fragment.buttonState != 1) {
            return;
        }
        String message;
        if (TextUtils.isEmpty(this.fragment.phoneNumber)) {
            message = "Please input your phone number";
        } else {
            String mobile = this.fragment.phoneNumber;
            IRDataMng.Author.AreaCode selected = this.fragment.selectedAreaCode;
            boolean isValid;
            if (!TextUtils.isEmpty(mobile)) {
                String regex = null;
                // Without a selected area code or its regular expression, the number is treated as
                // invalid.
                if (selected != null && !TextUtils.isEmpty(selected.regular)) {
                    regex = selected.regular;
                }
                if (regex != null) {
                    AndroidUtil.logLong(String.format("Utils checkPhoneNumber: %s use telRegex: %s", mobile, regex), false);
                    // matches must cover the whole string, so the pattern \d{10} accepts
                    // 0123456789 but rejects 012-345-6789.
                    isValid = mobile.matches(regex);
                } else {
                    AndroidUtil.logLong(String.format("Utils checkPhoneNumber: %s , but has no right telRegex: %s", mobile, regex), false);
                    isValid = false;
                }
            } else {
                isValid = false;
            }
            if (isValid) {
                // Moved to state 2 before the request, so further taps are ignored until a
                // callback runs.
                this.fragment.updateSendButton(2);
                String phone = this.fragment.phoneNumber;
                ApiRequests requests = ApiRequests.getInstance();
                String areaCode = this.fragment.selectedAreaCode.areaCode;
                ApiRequests.DataCallback callback = new ApiRequests.DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Guarded so a second success cannot start a second timer while one is
                        // already counting.
                        if (fragment.countdownTimer == null) {
                            fragment.countdownTimer = new Timer();
                            fragment.secondsLeft = 60;
                            // The button shows 60 first. The task is scheduled with no delay, so
                            // it runs at once and shows 59, then loses one second every 1000 ms.
                            fragment.updateSendButton(3);
                            CountdownTimerTask task = new CountdownTimerTask(fragment);
                            fragment.countdownTimer.schedule(task, 0, 1000);
                        }
                    }

                    @Override
                    public void onRequestFailed(String error) {
                        AndroidUtil.showToast(StringRes.translate("Verification code reqeust fail, please check your phone number"));
                        // Returning to state 1 lets the user tap Send again.
                        fragment.updateSendButton(1);
                    }
                };
                String error;
                // An empty userId skips the request and fails below with the phone and uid in the
                // message.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
                    String url = AppSettings.apiHost + "/api/user/phone/getVerificationCode/v2";
                    JSONObject object;
                    try {
                        object = RequestBuilder.buildBaseJson();
                        object.put("uid", ApiRequests.getInstance().userId);
                        object.put("mobile", phone);
                        object.put("areaCode", areaCode);
                        object.put("bundleId", "com.insta.rewards");
                        object.put("appName", "Yocash");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AndroidUtil.logLong("url=" + url + " error:" + e.toString(), false);
                        error = e.toString();
                        callback.onRequestFailed(error);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AndroidUtil.logLong("url=" + url + " error:" + e.toString(), false);
                        error = e.toString();
                        callback.onRequestFailed(error);
                        return;
                    }
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("uid", ApiRequests.getInstance().userId);
                    headers.put("token", ApiRequests.getInstance().token);
                    headers.put("sid", ApiRequests.getInstance().sessionId);
                    AndroidUtil.logLong("IRRequest getCheckCode url: " + url, false);
                    AndroidUtil.logLong("IRRequest getCheckCode json: " + object, false);
                    // Only the header keys are logged so the token stays out of the log.
                    AndroidUtil.logLong("IRRequest getCheckCode headers: " + headers.keySet(), false);
                    // CheckCodeHandler receives the callback and decides between onSuccess and
                    // onRequestFailed.
                    RequestBuilder.sendPost(url, headers, object, new CheckCodeHandler(requests, callback));
                    return;
                }
                error = String.format("getCheckCode fail for params mobile:%s uid:%s", phone, requests.userId);
                callback.onRequestFailed(error);
                return;
            }
            // Reached only when the number failed the regular-expression check.
            message = "Your phone number is invalide, please check it";
        }
        AndroidUtil.showToast(StringRes.translate(message));
    }
}
