/*
 * Turns an incoming push intent into an sdk_push_message report, and keeps the toast style used
 * for it. parseToastStyle reads a JSON style string into a ToastStyle and publishes it through the
 * shared AtomicReference AppUtils.sharedState. handleIntent later copies the bundle's fields into
 * a ToastData, overlays whatever style that reference holds, and dispatches an event built from
 * ToastReportParams. A style parsed before an intent arrives therefore shapes that intent's
 * ToastData, and each later successful parse replaces it. RewardToast reads the weakly held
 * listener when a toast is clicked.
 */
package app.push.toast;

import app.util2.AndroidUtil;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.messaging.util.AppUtils;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.report.ReportHelper;
import app.util.Utils;

import com.melrador.yowin.push.bean.IRPushData;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushToastManager {
    public static PushToastManager instance;

    public String tag;
    public WeakReference<PushClickListener> listener;

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized PushToastManager getInstance() {
        if (instance == null) {
            instance = new PushToastManager();
        }
        return instance;
    }

    public PushToastManager() {
        this.tag = PushToastManager.class.getSimpleName();
        // Starts as a reference to null, so RewardToast's check on get() finds no listener until a
        // new reference is assigned.
        this.listener = new WeakReference<>(null);
    }


    /**
     * The bundle's own type wins over the type argument. Title, body, msgId, taskId and
     * customizeData are copied only when their keys are present, so missing ones keep the
     * ToastData defaults (customizeData stays "").
     */
    public final void handleIntent(Intent intent, int type) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        PushToast.ToastData toastData = new PushToast.ToastData();

        toastData.type = bundle.containsKey("type") ? bundle.getInt("type") : type;
        if (bundle.containsKey("title")) {
            toastData.title = bundle.getString("title");
        }

        if (bundle.containsKey("body")) {
            toastData.body = bundle.getString("body");
        }
        if (bundle.containsKey("imgUrl")) {
            bundle.getString("imgUrl");
        }
        if (bundle.containsKey("iconUrl")) {
            bundle.getString("iconUrl");
        }
        if (bundle.containsKey("appName")) {
            bundle.getString("appName");
        }
        if (bundle.containsKey("msgId")) {
            toastData.msgId = bundle.getString("msgId");
        }
        if (bundle.containsKey("taskId")) {
            toastData.taskId = bundle.getString("taskId");
        }
        if (bundle.containsKey("customizeData")) {
            toastData.customizeData = bundle.getString("customizeData");
            Logger.logInfo("onMessageReceived: params:" + toastData.customizeData);
        }
        // msgId is what the report's content carries, so a bundle with title and body but no msgId
        // is only logged as invalid and never reported.
        if (!TextUtils.isEmpty(toastData.msgId)) {
            // Parsed from the whole intent; its description, when the parse yields an object,
            // becomes the report's extra entry.
            IRPushData irPushData = IRPushData.parse(intent);
            Application application = AppContext.getApplication();

            String extra = ( irPushData == null ? null : irPushData.getDescription());

            int defaultType = PushToast.DEFAULT_TYPE;

            // Reads the style last stored by parseToastStyle; with no reference or no style set,
            // every style field keeps its zero or null default.
            ToastStyle style = AppUtils.sharedState == null ? null : AppUtils.sharedState.get();
            if (style != null) {
                // Only non-null style fields overwrite ToastData, so a style JSON that set just
                // titleSize changes nothing else.
                if (style.titleSize != null) {
                    toastData.titleSize = style.titleSize.floatValue();
                }
                if (style.titleColor != null) {
                    toastData.titleColor = AndroidUtil.toColor(style.titleColor);
                }
                if (style.bodySize != null) {
                    toastData.bodySize = style.bodySize.floatValue();
                }
                if (style.bodyColor != null) {
                    toastData.bodyColor = AndroidUtil.toColor(style.bodyColor);
                }
                if (style.gravity != null) {
                    toastData.gravity = style.gravity.intValue();
                }
                if (style.alpha != null) {
                    toastData.alpha = style.alpha.floatValue();
                }
                if (style.xOffset != null) {
                    toastData.xOffset = style.xOffset.intValue();
                }
                if (style.yOffset != null) {
                    toastData.yOffset = style.yOffset.intValue();
                }
                // Each background color goes through AndroidUtil.toColor, so colors has the same
                // length and order as bgColors.
                if (style.bgColors != null) {
                    toastData.colors = new int[style.bgColors.length];
                    for (int i = 0; i < style.bgColors.length; ++i) {
                        toastData.colors[i] = AndroidUtil.toColor(style.bgColors[i]);
                    }
                }
            }
            Log.d("IRPush Toast","show report sdk_push_message");
            // The application serves as the Context from which ToastReportParams reads the version
            // name.
            ReportHelper.dispatchEvent(null, Utils.buildEvent(null, "sdk_push_message", new ToastReportParams(toastData, application, extra)));


        } else {
            Log.d("invalid bundle", bundle.toString());
        }

    }

    /**
     * Any JSONException, from malformed text or from getDouble or getInt on a non-numeric value,
     * logs and reports the failure and returns before the store step. The previously stored style
     * therefore stays in effect. A key absent from the JSON leaves its ToastStyle field null.
     */
    public void parseToastStyle(String toastMessage) {
        ToastStyle config = null;
        try {
            // Extract the common style parameters
            JSONObject json = new JSONObject(toastMessage);
            config = new ToastStyle();
            if (json.has("titleSize")) {
                // getDouble throws on a non-numeric value, which aborts the whole parse, unlike
                // the optInt fields below.
                config.titleSize = (float) json.getDouble("titleSize");
            }

            if (json.has("bodySize")) {
                config.bodySize = (float) json.getDouble("bodySize");
            }

            if (json.has("titleColor")) {

                // optInt returns 0 instead of throwing for a non-numeric value, so for example
                // "titleColor":"red" stores 0 and parsing continues.
                config.titleColor = json.optInt("titleColor");
            }

            if (json.has("bodyColor")) {
                config.bodyColor = json.optInt("bodyColor");
            }

            // A missing, non-array or empty bgColor leaves bgColors null, so handleIntent leaves
            // ToastData.colors null too.
            if (json.has("bgColor")) {
                JSONArray colors = json.optJSONArray("bgColor");
                if (colors!=null && colors.length()>0) {
                    config.bgColors = new int[colors.length()];
                    for (int i = 0; i < colors.length(); ++i) {
                        config.bgColors[i] = colors.getInt(i);
                    }
                }
            }

            if (json.has("gravity")) {
                config.gravity = json.optInt("gravity");
            }

            // The JSON keys are lowercase xoffset and yoffset, unlike the ToastStyle field names.
            if (json.has("xoffset")) {
                config.xOffset = json.optInt("xoffset");
            }

            if (json.has("yoffset")) {
                config.yOffset = json.optInt("yoffset");
            }

            if (json.has("alpha")) {
                // optDouble returns NaN for a non-numeric value, and that NaN is stored as the
                // alpha.
                config.alpha = (float) json.optDouble("alpha");
            }
        } catch (JSONException e) {
            Logger.logInfoWithTag("BTManager", String.format("toastMessage %s exception, %s", toastMessage, e.getLocalizedMessage()));

            ReportHelper.reportError(null, String.format("parseNotifyStyleConfig failed, %s", e.getLocalizedMessage()), CallerInfo.getCallerFileName(),  CallerInfo.getCallerMethodName());
            return;
        }

        // The first successful parse creates the shared reference; later ones set it in place, so
        // code holding that reference sees the new style.
        if (config != null) {
            if (AppUtils.sharedState == null) {
                AppUtils.sharedState = new AtomicReference<>(config);
            } else {
                AppUtils.sharedState.set(config);
            }
        }

    }


}
