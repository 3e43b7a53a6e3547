/*
 * Receives the result of AdTiming SDK initialization for one AdTimingOfferwall. Success sets that
 * adapter's initialized flag and logs. Failure only logs and reports the SDK error message through
 * ReportHelper, leaving the flag unchanged.
 */
package ads.btiming.sdk.adapter;

import app.timing.CallerInfo;
import app.timing.Logger;
import app.report.ReportHelper;

import com.adtbid.sdk.InitCallback;
import com.adtbid.sdk.utils.error.AdTimingError;

public class AdTimingInitListener implements InitCallback {

    public final AdTimingOfferwall adapter;

    public AdTimingInitListener(AdTimingOfferwall adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        // The AdTimingOfferwall constructor never assigns this flag, so it stays false until this
        // callback runs.
        adapter.initialized = true;
        Logger.logInfoWithTag(AdTimingOfferwall.TAG, "AdTimingAds init onSuccess");
    }

    @Override
    public void onError(AdTimingError error) {
        Logger.logInfoWithTag(AdTimingOfferwall.TAG, "AdTimingAds init onError");
        // Reads error.message directly, so the SDK must pass a non-null error here.
        ReportHelper.reportError(null, "AdTimingAds init error   " + error.message, CallerInfo.getCallerFileName(),
                CallerInfo.getCallerMethodName());
    }

}
