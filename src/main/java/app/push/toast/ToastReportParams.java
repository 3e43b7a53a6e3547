/*
 * Builds the key-value payload for the sdk_push_message report from a ToastData. remarks, content
 * and appv are always put, with appv taken from the given Context's version name. taskId, title,
 * body and extra are put only when they are non-empty.
 */
package app.push.toast;

import android.content.Context;
import android.text.TextUtils;

import app.util.Utils;

import java.util.HashMap;

public final class ToastReportParams extends HashMap<String, Object> {

    public final PushToast.ToastData data;
    public final Context context;
    public final String extra;

    public ToastReportParams(PushToast.ToastData data, Context context, String extra) {
        this.data = data;
        this.context = context;
        this.extra = extra;

        // Concatenation stores type as a string, for example 3 becomes "3".
        put("remarks", "" + data.type);
        put("content", data.msgId);

        if (!TextUtils.isEmpty(data.taskId)) {
            put("taskId", data.taskId);
        }

        if (!TextUtils.isEmpty(data.title)) {
            put("title", data.title);
        }
        if (!TextUtils.isEmpty(data.body)) {
            put("body", data.body);
        }
        put("appv", Utils.getVersionName(context));
        if (!TextUtils.isEmpty(extra)) {
            put("extra", extra);
        }
    }


}
