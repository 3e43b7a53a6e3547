// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the user's coins or why they could not be read.
package io.adjoe.sdk;

public interface AdjoeRewardListener {

    void onUserReceivesReward(AdjoeRewardResponse response);

    void onUserReceivesRewardError(AdjoeRewardResponseError error);
}
