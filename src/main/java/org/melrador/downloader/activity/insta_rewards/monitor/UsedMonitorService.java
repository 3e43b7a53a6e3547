/*
 * Bound service that times use of listed apps and reports it to a rewards server. Binding starts a
 * UsageTimer that ticks each second, and unbinding cancels it. showOverlay adds a floating window
 * whose size, position, icon and text follow displayState, and hideOverlay removes it on the main
 * thread. requestMonitoring hides the overlay and copies currentTask into pendingTask. It then
 * posts that task's offer, click and device ids with the user id and token headers. On success it
 * queues StateTwoTask and removes the package from itemsById, and on failure it only clears
 * pendingTask.
 */
package org.melrador.downloader.activity.insta_rewards.monitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


import app.usage.monitor.MonitorBinder;
import app.rewards.core.home.module.monitor.MonitorItem;
import app.usage.monitor.StateTwoTask;
import app.usage.monitor.UsageTimer;
import app.api.request.ApiRequests;
import app.api.request.SignHandler;
import app.settings.AppSettings;
import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import com.insta.rewards.R;

import app.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsedMonitorService extends Service {
    public String tag = getClass().getSimpleName();
    public Map<String, MonitorItem> itemsById = new HashMap<>(); // id is the package name
    public String deviceId = "";
    public boolean monitoring = false; // a listed app is in front
    public String currentPackage;
    public long startTime = 0;
    public long lastTick = 0;
    public long targetTime = 0;
    /**
     * Source of the ids that requestMonitoring sends; while it is null that method returns without
     * doing anything.
     */
    public MonitorItem currentTask = null;
    /**
     * Holds the task whose request is in flight. Success removes its package from itemsById, and
     * both success and failure clear it.
     */
    public MonitorItem pendingTask = null; // 请求监听API的
    public CountDownTimer countDownTimer;
    public TextView timeView = null;
    public View floatingView = null;
    public WindowManager windowManager = null;
    public ImageView iconView = null;
    public WindowManager.LayoutParams layoutParams = null;
    public boolean overlayShown = false;
    /**
     * displayState values 0, 1 and 2 pick the layouts in showOverlay. Any other value adds the
     * view with only the size and type set before the switch.
     */
    public static final int DEFAULT_MODE = 0;
    public int displayState = DEFAULT_MODE;

    /**
     * Works only on API 23 or higher, with overlay permission granted, and while no overlay is
     * shown. Each call builds new layout params, but the inflated view and its child views are
     * created once and reused.
     */
    public static void showOverlay(UsedMonitorService service) {
        if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(service) && !service.overlayShown) {
            service.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            service.layoutParams = params;
            params.type = 2038; // TYPE_APPLICATION_OVERLAY
            params.width = -2;
            params.height = -2;
            params.format = 1;
            params.flags = 16;
            if (service.floatingView == null) {
                service.floatingView = View.inflate(service, R.layout.instarewards_floating_window, null);
            }
            if (service.timeView == null) {
                service.timeView = (TextView) service.floatingView.findViewById(R.id.tv_start_time);
            }
            if (service.iconView == null) {
                service.iconView = (ImageView) service.floatingView.findViewById(R.id.iv_countdown_floating);
            }
            int state = service.displayState;
            // Default mode: the view is centred at the top, 247 by 52 dp at offset 0,0, with the
            // timing text.
            if (state == DEFAULT_MODE) {
                service.iconView.setImageResource(R.drawable.countdown_floating_icon);
                service.timeView.setText("insta_rewards is timing");
                service.layoutParams.width = AndroidUtil.dpToPx(service.getBaseContext(), 247.0F);
                service.layoutParams.height = AndroidUtil.dpToPx(service.getBaseContext(), 52.0F);
                service.floatingView.setBackgroundTintList(ColorStateList.valueOf(-1));
                WindowManager.LayoutParams topParams = service.layoutParams;
                topParams.gravity = 49;
                topParams.y = 0;
                topParams.x = 0;
            } else if (state == 1) {
                WindowManager.LayoutParams cornerParams = service.layoutParams;
                cornerParams.gravity = 53;
                cornerParams.width = AndroidUtil.dpToPx(service.getBaseContext(), 92.0F);
                service.layoutParams.height = AndroidUtil.dpToPx(service.getBaseContext(), 52.0F);
                service.iconView.setImageResource(R.drawable.countdown_floating_icon);
                WindowManager.LayoutParams offsetParams = service.layoutParams;
                offsetParams.y = 80;
                offsetParams.x = 35;
                service.floatingView.setBackgroundTintList(ColorStateList.valueOf(-1));
            } else if (state == 2) {
                service.layoutParams.gravity = 53;
                service.iconView.setImageResource(R.drawable.floating_monitoring_completed_icon);
                WindowManager.LayoutParams completedParams = service.layoutParams;
                completedParams.y = 80;
                completedParams.x = 35;
                completedParams.width = AndroidUtil.dpToPx(service.getBaseContext(), 97.0F);
                service.layoutParams.height = AndroidUtil.dpToPx(service.getBaseContext(), 36.0F);
                service.floatingView.setBackgroundTintList(ColorStateList.valueOf(-418046));
                service.timeView.setText("Reward");
                service.timeView.setTextColor(Color.parseColor("#ffffff"));
            }
            // Set before addView, so another showOverlay call is a no-op until hideOverlay clears
            // the flag.
            service.overlayShown = true;
            service.windowManager.addView(service.floatingView, service.layoutParams);
        }
    }

    /**
     * The checks run on the calling thread, but overlayShown is cleared only when the posted
     * removal runs on the main thread.
     */
    public void hideOverlay(final View view) {
        if (windowManager != null && view != null && overlayShown) {
            AndroidUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    overlayShown = false;
                    windowManager.removeView(view);
                }
            });
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        if (countDownTimer == null) {
            countDownTimer = new UsageTimer(this, Integer.MAX_VALUE, 1000);
            countDownTimer.start();
        }
        return new MonitorBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        countDownTimer.cancel();
        countDownTimer = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends one listen request for currentTask. The overlay is hidden first, whether or not the
     * request succeeds.
     */
    public final void requestMonitoring() {
        if (currentTask == null)
            return;
        hideOverlay(floatingView);
        // The callbacks read pendingTask rather than currentTask, so currentTask may change while
        // the request is in flight.
        pendingTask = currentTask;
        ApiRequests requests = ApiRequests.getInstance();
        MonitorItem task = currentTask;
        String offerId = task.offerId;
        String clickId = task.clickId;
        String taskDeviceId = task.deviceId;
        ApiRequests.DataCallback callback = new ApiRequests.DataCallback() {
            @Override
            public void onRequestFailed(String message) {
                pendingTask = null;
            }

            @Override
            public void onSuccess(Object rsp) {
                // The state-two update is posted to the main thread before pendingTask is cleared,
                // because the next line still reads pendingTask's package.
                AndroidUtil.runOnMainThread(new StateTwoTask(UsedMonitorService.this));
                itemsById.remove(pendingTask.packageName);
                pendingTask = null;
            }
        };
        String message;
        // With an empty userId no request is sent: the failure callback gets a message naming the
        // uid and clears pendingTask.
        if (!TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
            String url = StringUtil.concat(new StringBuilder(), AppSettings.baseUrl, "/api/new/task/download/listen/app/v10");
            JSONObject params = new JSONObject();
            try {
                params.put("uid", ApiRequests.getInstance().userId);
                params.put("clickId", clickId);
                params.put("offerId", offerId);
                params.put("deviceId", taskDeviceId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // Failures other than JSONException go to the callback with a message built from
                // the uid, offerId and clickId.
                StringBuilder builder = new StringBuilder();
                builder.append("requestSign fail for params uid:");
                StringUtil.appendParts(builder, requests.userId, " offerId:", offerId, " clickId:");
                message = builder.append(clickId).toString();
                callback.onRequestFailed(message);
                return;
            }
            HashMap<String, String> headers = new HashMap<>();
            // The user id and token go as headers and are also repeated in the JSON body.
            headers.put("uid", ApiRequests.getInstance().userId);
            headers.put("token", ApiRequests.getInstance().token);
            // only header names are logged, the values hold credentials
            AndroidUtil.logLong(StringUtil.appendHeaders(params,
                    StringUtil.appendJson(StringUtil.appendParams(headers, "sid", ApiRequests.getInstance().sessionId, "IRRequest monitoring url: ", url), false,
                    "IRRequest monitoring json: "), false, "IRRequest monitoring headers: ").append(headers.keySet().toString())
                    .toString(), false);
            // The response is handled by a SignHandler built from requests and callback.
            RequestBuilder.sendPost(url, headers, params, new SignHandler(requests, callback));
            return;
        }
        message = String.format("requestSign fail for params uid:%s", requests.userId);
        callback.onRequestFailed(message);
    }

}
