// Stand-in for the MitaVio mediation SDK, which no registry serves: the base of a network's bid adapter.
package com.mitavio.sdk.bid;

import android.content.Context;

public abstract class BidAdapter {

    /** The token the network's bid request carries. */
    public abstract String getBiddingToken(Context context);
}
