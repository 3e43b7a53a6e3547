package app.init;

import app.InitCallback;

/**
 * Wraps the caller's InitCallback, which may be null, as the result listener handed to
 * SdkInitializer.
 */
public final class InitConfigHolder implements SdkInitializer.InitResultListener {
    public final InitCallback listener;

    public InitConfigHolder(InitCallback listener) {
        this.listener = listener;
    }

}
