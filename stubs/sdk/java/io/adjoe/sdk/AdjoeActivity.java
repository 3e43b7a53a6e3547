// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the offerwall screen, reporting opened and closed.
package io.adjoe.sdk;

import android.app.Activity;
import android.os.Bundle;

public class AdjoeActivity extends Activity {

    static final String OFFERWALL_TYPE = "offerwall";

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
