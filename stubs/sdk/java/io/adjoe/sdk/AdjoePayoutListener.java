// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the coins paid out or why the payout failed.
package io.adjoe.sdk;

public interface AdjoePayoutListener {

    void onPayoutExecuted(int coins);

    void onPayoutError(AdjoePayoutError error);
}
