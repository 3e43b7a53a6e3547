// Stand-in for the MitaVio mediation SDK, which no registry serves: one bidder's auction result.
package app.mediation.bid;

public class AuctionResult {

    /** Where a lost bid is reported; may hold ${AUCTION_LOSS}. */
    public String lossUrl;
}
