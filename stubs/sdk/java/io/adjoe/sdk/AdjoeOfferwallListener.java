// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: offerwall opened and closed.
package io.adjoe.sdk;

public interface AdjoeOfferwallListener {

    void onOfferwallOpened(String offerwallType);

    void onOfferwallClosed(String offerwallType);
}
