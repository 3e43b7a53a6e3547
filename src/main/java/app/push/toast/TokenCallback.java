/*
 * Receives the result of the push token request. A failed task logs its exception and stops there.
 * A successful one logs the token and passes it to SdkInitHelper.initOrQueue. The manager supplies
 * only the tag used for logging.
 */
package app.push.toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.timing.Logger;
import app.position.SdkInitHelper;

/**
 * Handles the result of the push token request.
 */
public class TokenCallback implements OnCompleteListener<String> {
    public final PushToastManager manager;

    public TokenCallback(PushToastManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<String> task) {
        Logger.logInfo("IRPush isSuccessful:" + task.isSuccessful());
        if (!task.isSuccessful()) {
            Logger.logError("IRPush token failed " + task.getException());
            return;
        }
        String token = task.getResult();
        Logger.logInfo("IRPush token:" + token);

        Logger.logErrorWithTag(manager.tag, token);
        SdkInitHelper.initOrQueue(token);
    }


}
