/*
 * Bundles the context, caller listener and app key that the config success and failure tasks read
 * back from pendingCallback.
 */
package app.init;

import android.content.Context;

import ads.talrinix.sdk.InitCallback2;

public final class InitContext implements InitManager.InitListener {
    public final Context context;
    public final InitCallback2 listener;
    public final String appKey;

    public InitContext(Context context, InitCallback2 listener, String appKey){
        this.context = context;
        this.listener = listener;
        this.appKey = appKey;
    }

}
