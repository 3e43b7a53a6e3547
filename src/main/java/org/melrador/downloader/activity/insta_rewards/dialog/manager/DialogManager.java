/*
 * Queues popup requests and shows them one at a time once three readiness flags are all set.
 * addDialog wraps each request in a PopupEnqueueTask on a SerialExecutor. tryShowNext posts
 * tryShowNextTask to that same executor, which takes the oldest pending request and runs a
 * ShowPopupTask on the main thread. The EventBus channels registered in the constructor set the
 * flags through onMessage, and each flag set or popup dismissal triggers another attempt, so the
 * queue drains as conditions allow.
 */
package org.melrador.downloader.activity.insta_rewards.dialog.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import app.rewards.dialog.DownloadDialog;
import app.rewards.dialog.UsagePermissionDialog;
import app.dialog.popup.PopupDialog;
import app.dialog.popup.PopupEnqueueTask;
import app.dialog.popup.ShowPopupTask;
import app.event.bus.EventBus;
import app.util2.AndroidUtil;
import app.util.concurrent.SerialExecutor;

import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;

public class DialogManager implements EventBus.EventReceiver {

    public enum Dlg {
        task_reward,
        permissions,
        download_tip;

        /**
         * Builds the popup class for this constant and passes the condition and host through
         * unchanged; each of the three constants has a case, so none of them yields null.
         */
        public PopupDialog getInstance(Context context, final PopupDialog.PopupCondition listener, PopupDialog.PopupHost callback) {
            PopupDialog dialog = null;
            switch (this){
                case task_reward:
                    dialog = new OWTaskRewardPop(context, listener, callback);
                    break;
                case permissions:
                    dialog = new UsagePermissionDialog(context, listener, callback);
                    break;
                case download_tip:
                    dialog = new DownloadDialog(context, listener, callback);
                    break;

            }
            return dialog;
        }
    }

    /**
     * Held in arrival order; tryShowNextTask always takes index 0.
     */
    public List<DialogRequest> pendingDialogs = new ArrayList<>();
    /**
     * Non-null while a popup is on screen, which blocks the next one until its dismiss listener
     * clears it.
     */
    public DialogRequest currentDialog;
    public boolean userInfoReady;
    public boolean taskReady;
    public boolean shareReady;

    public static void logMessage(String message) {
        AndroidUtil.logLong("DialogManager " + message, false);
    }

    public static DialogManager instance;
    public static DialogManager getManager() {
        if (instance != null) {
            return instance;
        }
        synchronized (DialogManager.class){
            if (instance == null)
                instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Runs enqueue tasks and show attempts one after another, so the pending list is read and
     * trimmed in order.
     */
    public SerialExecutor queue = new SerialExecutor();

    public static void addDialog(Dlg dlg, PopupDialog.PopupCondition listener, PopupDialog.PopupHost callback) {
        DialogManager.getManager().enqueue(dlg, listener, callback);
    }

    private void enqueue(Dlg dlg, PopupDialog.PopupCondition listener, PopupDialog.PopupHost callback) {
        DialogRequest dialogRequest = new DialogRequest(dlg, listener, callback);
        logMessage("add dlg:" + dlg.name());

        queue.execute(new PopupEnqueueTask(this, dialogRequest));
    }

    public static class DialogRequest {

        public Dlg dlg;
        public PopupDialog.PopupHost callback;
        public PopupDialog.PopupCondition listener;

        public DialogRequest(Dlg dlg, PopupDialog.PopupCondition listener, PopupDialog.PopupHost callback) {
            this.dlg = dlg;
            // A null condition becomes a default instance, so equals can call listener.equals
            // without a null check.
            this.listener = listener == null ? new PopupDialog.PopupCondition() : listener;
            this.callback = callback;
        }

        /**
         * Two requests are equal when their conditions are equal, whatever their dialog types.
         */
        public boolean equals(Object obj) {
            return obj instanceof DialogRequest && ((DialogRequest)obj).listener.equals(listener);
        }

    }

    public DialogManager() {
        // allocated and discarded
        new ArrayList<>();
        // Each channel carries one readiness signal, which onMessage maps to the flags checked
        // before any popup shows.
        EventBus.getInstance().register("HN_UserInfo", this);
        EventBus.getInstance().register("HN_OWTaskMng", this);
        EventBus.getInstance().register("HN_ShareMng", this);
    }

    /**
     * Callers on any thread, such as the bus or a dismiss listener, only post here; the actual
     * check runs on the serial queue.
     */
    public final void tryShowNext() {

        queue.execute(new Runnable() {
            @Override
            public void run() {
                tryShowNextTask();
            }
        });

    }

    /**
     * Returns without change when nothing is pending, a readiness flag is still false, or a popup
     * is already showing.
     */
    private void tryShowNextTask() {
        if (pendingDialogs.isEmpty()) {
            return;
        }
        if (!checkCondition()) {
            return;
        }
        if (currentDialog != null) {
            return;
        }

        currentDialog = pendingDialogs.get(0);
        pendingDialogs.remove(0);
        logMessage("popUp dlg:" + currentDialog.dlg.name());

        final DialogRequest request = currentDialog;
        Context context = AndroidUtil.getApplication().getApplicationContext();
        // Dismissal frees the single slot and schedules the next attempt, which chains the queue.
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                currentDialog = null;

                tryShowNext();
            }
        };
        if (request.dlg != null) {
            ShowPopupTask task = new ShowPopupTask(request, listener);
            AndroidUtil.runOnMainThread(task);
        }
    }

    /**
     * All three flags must be true; none is reset here, so once they are all set the gate stays
     * open.
     */
    private boolean checkCondition() {

        logMessage("checkCondition " + userInfoReady + taskReady + shareReady);
        return userInfoReady && taskReady && shareReady;
    }

    @Override
    public void onMessage(String event, Message msg) {

        // For example, HN_OWTaskMng with what 4 sets taskReady and retries; any other code or
        // channel returns without a retry.
        if (event.equals("HN_UserInfo")) {
            switch (msg.what) {
                case 2:
                    this.userInfoReady = true;
                    break;
                default: return;
            }
        } else if (event.equals("HN_OWTaskMng")) {
            switch (msg.what) {
                case 4:
                    this.taskReady = true;
                    break;
                default: return;
            }
        } else if (event.equals("HN_ShareMng")) {
            switch (msg.what) {
                case 1:
                    this.shareReady = true;
                    break;
                default: return;
            }
        } else {
            return;
        }

        tryShowNext();
    }

}
