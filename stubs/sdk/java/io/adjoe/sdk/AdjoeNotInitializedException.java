// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: a call made before init.
package io.adjoe.sdk;

public class AdjoeNotInitializedException extends AdjoeException {

    public AdjoeNotInitializedException(String message) {
        super(message);
    }
}
