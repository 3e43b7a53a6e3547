package ads.talrinix.sdk;

import app.web.WebViewManager;

import com.talrinix.sdk.BTActivity;

/**
 * Hands the activity's end card id to releaseEcid on the shared WebViewManager instance.
 */
public class SdkConfigTask implements Runnable {

    public final BTActivity activity;

    public SdkConfigTask(BTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String tag = WebViewManager.TAG;
        WebViewManager.EcWebViewManagerHolder.INSTANCE.releaseEcid(this.activity.endCardInfo.depth);
    }
}
