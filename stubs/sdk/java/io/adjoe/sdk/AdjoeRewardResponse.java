// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the user's coins.
package io.adjoe.sdk;

public class AdjoeRewardResponse {

    public final int reward;
    public final int availablePayoutCoins;
    public final int alreadySpentCoins;

    public AdjoeRewardResponse(int reward, int availablePayoutCoins, int alreadySpentCoins) {
        this.reward = reward;
        this.availablePayoutCoins = availablePayoutCoins;
        this.alreadySpentCoins = alreadySpentCoins;
    }
}
