package app.push.toast;

import app.timing.Logger;
import app.position.SdkInitHelper;

/**
 * Handles the result of the push token request.
 */
public class TokenCallback implements c.e.a.d.h.c_2<String> {
    public final PushToastManager manager;

    public TokenCallback(PushToastManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(c.e.a.d.h.g_2<String> task) {
        Logger.logInfo("IRPush isSuccessful:" + task.n());
        // On failure it logs and returns, so SdkInitHelper never gets a token.
        if (!task.n()) {
            Logger.logError("IRPush token failed " + task.i());
            return;
        }
        String token = task.j();
        Logger.logInfo("IRPush token:" + token);

        Logger.logErrorWithTag(manager.tag, token);
        SdkInitHelper.initOrQueue(token);
    }


}
