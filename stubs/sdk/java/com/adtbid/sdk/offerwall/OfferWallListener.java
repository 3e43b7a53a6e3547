// Stand-in for the AdTiming SDK (com.adtbid.sdk), which no registry serves: the offerwall listener.
package com.adtbid.sdk.offerwall;

import com.adtbid.sdk.utils.error.AdTimingError;

public interface OfferWallListener {

    void onOfferWallAvailable(String placementId, boolean available);

    void onOfferWallShowFailed(String placementId, AdTimingError error);

    void onOfferWallShowed(String placementId);

    void onOfferWallRewarded(String placementId, OfferWallRewardItem rewardItem);

    void onOfferWallClosed(String placementId);
}
