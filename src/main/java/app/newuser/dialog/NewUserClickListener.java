/*
 * Handles the claim button of the new-user dialog. It closes the popup on the rewards page and
 * reports a click analytics event. When a token and user id are present, it posts uid and sid as
 * JSON to the newUserPop endpoint with uid, token and sid headers, and hands the response to a
 * NewUserPopHandler wrapping a NewUserCallback for the rewards fragment. Without login it reports
 * failure straight to that callback and sends nothing.
 */
package app.newuser.dialog;

import android.text.TextUtils;
import android.view.View;

import app.analytics.AnalyticsSdk;
import app.api.request.ApiRequests;
import app.api.request.NewUserPopHandler;
import app.rewards.home.NewUserCallback;
import app.rewards.home.RewardsFragment;
import app.settings.AppSettings;
import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserClickListener implements View.OnClickListener {
    public final NewUserDialog dialog;

    public NewUserClickListener(NewUserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NewUserDialog.NewUserDialogListener listener = dialog.listener;
        // With no listener set, the click does nothing at all, not even closing the popup.
        if (listener != null) {
            // The cast requires the dialog's listener to be a RewardsFragment.NewUserListener; any
            // other implementation throws ClassCastException here.
            RewardsFragment.NewUserListener userListener = (RewardsFragment.NewUserListener) listener;
            // The popup is removed before the request goes out, so it closes whether or not the
            // request later succeeds.
            RewardsFragment.removePopupFragment(userListener.rewardsFragment);
            AnalyticsSdk.reportEvent("clickNewcomerPopup", "taskPage", null, null);
            RewardsFragment fragment = userListener.rewardsFragment;
            ApiRequests requests = ApiRequests.getInstance();
            NewUserCallback callback = new NewUserCallback(fragment);
            // the request needs a logged-in user
            if (!TextUtils.isEmpty(ApiRequests.getInstance().token) && !TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
                String url = AppSettings.serverUrl + "/api/new/task/integral/newUserPop/v8";
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", ApiRequests.getInstance().userId);
                    json.put("sid", ApiRequests.getInstance().sessionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If building the body fails, nothing is sent and the callback is never told.
                    return;
                }
                HashMap<String, String> headers = new HashMap<>();
                headers.put("uid", ApiRequests.getInstance().userId);
                headers.put("token", ApiRequests.getInstance().token);
                headers.put("sid", ApiRequests.getInstance().sessionId);
                AndroidUtil.logLong("IRRequest newUserPop url: " + url, false);
                AndroidUtil.logLong("IRRequest newUserPop json: " + json, false);
                // Only the header names are logged, so the token value stays out of the log.
                AndroidUtil.logLong("IRRequest newUserPop headers: " + headers.keySet(), false);
                RequestBuilder.sendPost(url, headers, json, new NewUserPopHandler(requests, callback));
            } else {
                callback.onRequestFailed("you should login first before newUserPop");
            }
        }

    }
}
