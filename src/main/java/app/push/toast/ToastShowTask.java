/*
 * Runnable that builds a RewardToast for its context and push data and shows it, routing clicks
 * back to the manager through a ToastClickBridge. A null manager throws NullPointerException
 * before any toast is built.
 */
package app.push.toast;

import android.content.Context;

import com.melrador.yowin.push.bean.IRPushData;

import java.util.Objects;

public final class ToastShowTask implements Runnable {
    public final PushToastManager manager;
    public final Context context;
    public final IRPushData pushData;

    public ToastShowTask(PushToastManager manager, Context context, IRPushData pushData) {
        this.manager = manager;
        this.context = context;
        this.pushData = pushData;
    }

    @Override
    public void run() {
        Objects.requireNonNull(manager);
        new RewardToast(context, pushData, new ToastClickBridge(manager)).show();
    }

}
