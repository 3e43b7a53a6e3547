// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: a failure reported by the server.
package io.adjoe.sdk;

public class AdjoeServerException extends AdjoeException {

    public AdjoeServerException(String message) {
        super(message);
    }

    public AdjoeServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
