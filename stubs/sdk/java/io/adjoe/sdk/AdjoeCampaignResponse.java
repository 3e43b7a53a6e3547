// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the partner apps and the running promotion, if any.
package io.adjoe.sdk;

import java.util.List;

public class AdjoeCampaignResponse {

    public final List<AdjoePartnerApp> partnerApps;
    public final AdjoePromoEvent promoEvent;

    public AdjoeCampaignResponse(List<AdjoePartnerApp> partnerApps, AdjoePromoEvent promoEvent) {
        this.partnerApps = partnerApps;
        this.promoEvent = promoEvent;
    }
}
