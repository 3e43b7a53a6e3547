// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: a failure on the device's side.
package io.adjoe.sdk;

public class AdjoeClientException extends AdjoeException {

    public AdjoeClientException(String message) {
        super(message);
    }

    public AdjoeClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
