// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: why the campaigns could not be read.
package io.adjoe.sdk;

public class AdjoeCampaignResponseError {

    public final Exception exception;

    public AdjoeCampaignResponseError(Exception exception) {
        this.exception = exception;
    }
}
