// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: a payout failure: a reason code, an exception, or both.
package io.adjoe.sdk;

public class AdjoePayoutError {

    public final int reason;
    public final Exception exception;

    public AdjoePayoutError(int reason, Exception exception) {
        this.reason = reason;
        this.exception = exception;
    }

    public AdjoePayoutError(int reason) {
        this(reason, null);
    }

    public AdjoePayoutError(Exception exception) {
        this(0, exception);
    }
}
