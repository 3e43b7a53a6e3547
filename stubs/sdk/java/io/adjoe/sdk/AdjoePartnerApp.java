// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: a partner app as the campaign listener receives it (only what BaseAdjoePartnerApp keeps is kept).
package io.adjoe.sdk;

import java.util.Date;
import java.util.List;

public class AdjoePartnerApp extends BaseAdjoePartnerApp {

    public AdjoePartnerApp(String packageName, String name, String description, String iconUrl, String imageUrl,
            String videoUrl, Date installDate, List<RewardLevel> rewardLevels, boolean inAppPurchase,
            String clickUrl, String creativeSetUuid, boolean inAppPurchaseEnabled, Date campaignCreatedAt,
            double multiplier, String category, String portraitImageUrl, String portraitVideoUrl,
            int postInstallRewardCoins, String viewUrl) {
        super(packageName, clickUrl, creativeSetUuid);
    }
}
