// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the init result.
package io.adjoe.sdk;

public interface AdjoeInitialisationListener {

    void onInitialisationFinished();

    void onInitialisationError(Exception e);
}
