// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: why the reward could not be read.
package io.adjoe.sdk;

public class AdjoeRewardResponseError {

    public final Exception exception;

    public AdjoeRewardResponseError(Exception exception) {
        this.exception = exception;
    }
}
