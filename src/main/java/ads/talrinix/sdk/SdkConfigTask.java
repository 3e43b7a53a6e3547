package ads.talrinix.sdk;

import app.web.EcWebViewManager;

import com.talrinix.sdk.BTActivity;

/**
 * Hands activity.d.e to releaseEcid on the shared EcWebViewManager instance.
 */
public class SdkConfigTask implements Runnable {

    public final BTActivity activity;

    public SdkConfigTask(BTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String tag = EcWebViewManager.TAG;
        EcWebViewManager.Holder.INSTANCE.releaseEcid(this.activity.d.e);
    }
}
