// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the base of the SDK's server models.
package io.adjoe.sdk;

public abstract class BaseAdjoeModel {
}
