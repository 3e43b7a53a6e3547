/*
 * Passes ad-SDK callbacks on to the web layer. Constructing an instance registers it with the
 * shared AdsHandleManager; JSON payloads are forwarded to the page, and plain events are
 * dispatched with their remarks. Both callbacks cast this to JsBridge, so they throw
 * ClassCastException on any instance that is not a JsBridge.
 */
package app.web;

import ads.btiming.sdk.adapter.AdEventCallback;
import app.timing.JsMessenger;
import app.report.ReportHelper;
import app.util.Utils;

import com.talrinix.sdk.ads.AdsHandleManager;

public class AdsEventReceiver
    implements AdEventCallback
{
    public AdsEventReceiver()
    {
        AdsHandleManager.INSTANCE.addListener(this);
    }

    @Override
    public void onJsonEvent(String payload)
    {
        JsMessenger.send(((JsBridge) this).webView, payload);
    }

    @Override
    public void onEvent(String event, String remarks)
    {
        JsBridge jsBridge = (JsBridge) this;
        ReportHelper.dispatchEvent(null, Utils.buildEvent(null, event, new RemarksParams(jsBridge, remarks)));
    }
}
