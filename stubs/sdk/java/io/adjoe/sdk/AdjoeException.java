// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: an SDK failure.
package io.adjoe.sdk;

public class AdjoeException extends Exception {

    public AdjoeException(String message) {
        super(message);
    }

    public AdjoeException(String message, Throwable cause) {
        super(message, cause);
    }

    public AdjoeException(Throwable cause) {
        super(cause);
    }
}
