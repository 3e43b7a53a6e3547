/*
 * Reports Adjoe offerwall open and close events to ReportHelper and, when a listener is attached,
 * logs them through OWOfferWallProc. AdjoeInitCallback writes initialized and passes init results
 * to the same listener field, so a non-null listener has to be an OWOfferWallProc for the casts in
 * both classes. sendEvent gives every report one JSON shape.
 */
package app.ads.mediation;

import android.content.Context;
import android.util.Log;

import app.messaging.util.AppUtils;
import app.offerwall.proc.OWOfferWallProc;
import app.report.ReportHelper;
import app.timing.CallerInfo;

import io.adjoe.sdk.AdjoeOfferwallListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AdjoeAdapter {

    public final static String LOG_TAG = AdjoeAdapter.class.getSimpleName();

    public AdEventListener listener;

    public AdjoeAdapter(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * AdjoeInitCallback sets this true when the SDK init finishes and false on an init error.
     */
    public boolean initialized = false;
    public WeakReference<Context> contextRef = null;

    /**
     * Sends {"event": event, "tid": "sdk", "data": {"remarks": remarks}}; any exception while
     * building or dispatching is caught and passed to reportError with the caller's file and
     * method.
     */
    public void sendEvent(String event, String remarks) {
        try {
            JSONObject json = new org.json.JSONObject();
            json.put("event", event);
            json.put("tid", "sdk");

            JSONObject data = new org.json.JSONObject();
            data.put("remarks", remarks);
            json.put("data", data);

            ReportHelper.dispatchEvent(null, json);
        } catch (Exception exception) {
            ReportHelper.reportError(null, exception.toString(),
                    CallerInfo.getCallerFileName(),
                    CallerInfo.getCallerMethodName());
        }
    }

    /**
     * Both handlers read listener into a local once per event. The cast is outside any try, so a
     * listener of another type would throw out of the handler before the report is sent.
     */
    public class AdjoeOfferwallCallback implements AdjoeOfferwallListener {
        public void onOfferwallOpened(String offerWallType) {
            Log.d(LOG_TAG, "Offerwall of type '" + offerWallType + "' was opened");

            AdEventListener eventListener = listener;
            if(eventListener != null) {
                OWOfferWallProc offerWallProc = (OWOfferWallProc) eventListener;
                OWOfferWallProc.log("onADSOpen onADSOpen onADSOpen ");
            }

            sendEvent("ad_show", AppUtils.joinWithUnderscore("offerwall_adjoe", ""));
        }

        public void onOfferwallClosed(String offerWallType) {
            Log.d(LOG_TAG, "Offerwall of type '" + offerWallType + "' was closed");

            AdEventListener eventListener = listener;
            if(eventListener != null) {
                OWOfferWallProc offerWallProc = (OWOfferWallProc) eventListener;
                OWOfferWallProc.log("onADSClosed onADSClosed onADSClosed");
            }

            sendEvent("ad_closed", AppUtils.joinWithUnderscore("offerwall_adjoe", ""));
        }
    }
}
