/*
 * Wraps the platform Toast so that an Exception thrown by show or cancel is caught and logged
 * instead of reaching the caller. The nested ToastData carries one push's type, ids, texts and
 * style values. PushToastManager fills it from an intent and the stored ToastStyle, and
 * ToastReportParams reads it to build a report.
 */
package app.push.toast;

import android.content.Context;
import android.widget.Toast;

import app.timing.Logger;

public class PushToast extends Toast {

    public static final int DEFAULT_TYPE = 0;

    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected PushToast(Context context) {
        super(context);
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("PushToast::cancel", e);
        }
    }

    @Override
    public void show() {

        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * customizeData defaults to ""; colors and the other style values stay unset unless a stored
     * style gives them.
     */
    public static class ToastData {
        /**
         * ToastReportParams turns this into the report's remarks entry as a decimal string.
         */
        public int type;

        public String msgId;
        public String taskId;

        public String title;
        public String body;
        public String customizeData = "";
        public int[] colors;
        public float titleSize;
        public int titleColor;
        public float bodySize;
        public int bodyColor;
        public int gravity;
        public float alpha;
        public int xOffset;
        public int yOffset;
    }
}
