package com.mitavio.sdk.mobileads;

import android.content.Context;

import c.g.a.d.d_2;

import com.adtbid.sdk.bid.BidderTokenProvider;

public class AdTimingBidAdapter extends d_2 {

    @Override
    public String getBiddingToken(Context context) {
        // The context is not used; the token comes straight from BidderTokenProvider.
        return BidderTokenProvider.getBidderToken();
    }
}
