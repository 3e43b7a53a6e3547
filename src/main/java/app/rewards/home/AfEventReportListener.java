/*
 * Retries an "af_login" analytics event that failed to send, and counts the failures on the
 * fragment that sent it.
 */
package app.rewards.home;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

import app.util2.AndroidUtil;

public class AfEventReportListener implements AppsFlyerRequestListener {
    public final RewardsFragment fragment;
    public final Map params;

    public AfEventReportListener(RewardsFragment RewardsFragment, Map map) {
        fragment = RewardsFragment;
        params = map;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(int param1, String param2) {
        // Every error resends the same params with no listener, so a failed resend is not reported
        // back here.
        AppsFlyerLib.getInstance().logEvent(AndroidUtil.getApplication(), "af_login", params);
        // At 5 the count stops, which ends only the logging and counting below.
        if (fragment.afReportFailures >= 5)
            return;

        AndroidUtil.logLong("new user type af event report failed, with error times: " + fragment.afReportFailures, false);
        fragment.afReportFailures += 1;
    }
}
