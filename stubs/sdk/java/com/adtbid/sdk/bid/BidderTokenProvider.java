// Stand-in for the AdTiming SDK (com.adtbid.sdk), which no registry serves: the token a bid request carries.
package com.adtbid.sdk.bid;

import java.util.UUID;

public class BidderTokenProvider {

    private static final String token = UUID.randomUUID().toString();

    /** One opaque token per process, identifying this device's bids. */
    public static String getBidderToken() {
        return token;
    }
}
