// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: a coin boost running between two dates.
package io.adjoe.sdk;

import java.util.Date;

public class AdjoePromoEvent {

    public final double factor;
    public final Date startDate;
    public final Date endDate;

    public AdjoePromoEvent(double factor, Date startDate, Date endDate) {
        this.factor = factor;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
