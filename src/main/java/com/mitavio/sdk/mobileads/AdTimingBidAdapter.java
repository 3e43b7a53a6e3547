/*
 * Supplies a bidding token by delegating to the static BidderTokenProvider; the passed Context is
 * not used.
 */
package com.mitavio.sdk.mobileads;

import android.content.Context;

import com.mitavio.sdk.bid.BidAdapter;

import com.adtbid.sdk.bid.BidderTokenProvider;

public class AdTimingBidAdapter extends BidAdapter {

    @Override
    public String getBiddingToken(Context context) {
        return BidderTokenProvider.getBidderToken();
    }
}
