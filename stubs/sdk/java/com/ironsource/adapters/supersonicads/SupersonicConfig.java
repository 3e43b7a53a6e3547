// Stand-in for IronSource's offerwall API (com.ironsource.*), which no registry serves: offerwall settings.
package com.ironsource.adapters.supersonicads;

import java.util.Map;

public class SupersonicConfig {

    private static final SupersonicConfig configObj = new SupersonicConfig();

    private boolean clientSideCallbacks;
    private Map<String, String> offerwallCustomParams;

    public static SupersonicConfig getConfigObj() {
        return configObj;
    }

    /** When set, credits are reported on the device through onOfferwallAdCredited. */
    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }

    /** Params sent with the next offerwall show; null clears them. */
    public void setOfferwallCustomParams(Map<String, String> params) {
        this.offerwallCustomParams = params;
    }
}
