/*
 * Carries the caller's InitCallback2 into SdkInitializer as its init result listener.
 */
package app.init;

import ads.talrinix.sdk.InitCallback2;

public final class InitConfigHolder implements SdkInitializer.InitResultListener {
    public final InitCallback2 listener;

    public InitConfigHolder(InitCallback2 listener) {
        this.listener = listener;
    }

}
