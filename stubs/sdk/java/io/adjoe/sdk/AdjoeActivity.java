// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the offerwall screen, reporting opened and closed.
package io.adjoe.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.util.Timer;

public class AdjoeActivity extends Activity {

    static final String OFFERWALL_TYPE = "offerwall";

    /** The loading view, the offerwall's WebView, the bundle-download receiver and the load timeout. */
    public View h;
    public View d_5;
    public BroadcastReceiver l;
    public Timer c_4;

    /** Runs javaScript in the offerwall page. */
    public void g(String javaScript) {
        if (d_5 instanceof WebView) {
            ((WebView) d_5).evaluateJavascript(javaScript, null);
        }
    }

    /** Loads the offerwall page of the unpacked bundle (files/adjoe/ow/index.html). */
    public void c(Context context) throws AdjoeException {
        File page = new File(context.getFilesDir(), "adjoe/ow/index.html");
        if (!(d_5 instanceof WebView) || !page.exists()) {
            throw new AdjoeException("no offerwall bundle");
        }
        ((WebView) d_5).loadUrl("file://" + page.getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdjoeOfferwallListener listener = Adjoe.offerwallListener;
        if (listener != null) {
            listener.onOfferwallOpened(OFFERWALL_TYPE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        AdjoeOfferwallListener listener = Adjoe.offerwallListener;
        if (listener != null) {
            listener.onOfferwallClosed(OFFERWALL_TYPE);
        }
    }
}
