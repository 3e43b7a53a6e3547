// Stand-in for the AdTiming SDK (com.adtbid.sdk), which no registry serves: what an offer paid.
package com.adtbid.sdk.offerwall;

public class OfferWallRewardItem {

    public double price;
}
