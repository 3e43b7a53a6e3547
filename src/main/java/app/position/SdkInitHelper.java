/*
 * Sends a token at once when InitManager reports success; otherwise it keeps the token for later.
 */
package app.position;

import app.init.InitManager;
import app.report.PtReporter;

public class SdkInitHelper {

    public static String pendingInit;

    public static void initOrQueue(String token) {
        InitManager.InitState success = InitManager.InitState.INIT_SUCCESS;
        InitManager.initLock.lock();
        InitManager.InitState current = InitManager.InitState.INIT_IDLE;
        // A single INIT_SUCCESS entry among the states counts as success; the scan holds initLock.
        for (InitManager.InitState state : InitManager.initStates.values()) {
            if (state == success) {
                current = state;
                break;
            }
        }
        InitManager.initLock.unlock();
        boolean initSuccess = current == success;
        if (initSuccess) {
            PtReporter.reportToken(token);
        } else {
            // A later call replaces any earlier pending token.
            pendingInit = token;
        }
    }
}
