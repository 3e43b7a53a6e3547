package app.push.toast;

import android.widget.Toast;

import app.timing.Logger;

/**
 * Toast whose show and cancel never pass an exception to the caller.
 */
public class PushToast extends Toast {

    public static final int DEFAULT_TYPE = 0;

    protected PushToast() {
        super(null);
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
     * customizeData defaults to "" and colors stays null unless a style with bgColors is stored.
     */
    public static class ToastData {
        public int type;

        public String msgId;
        public String taskId;

        public String title;
        public String body;
        public String customizeData = "";
        public int[] colors;
    }
}
