// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the partner-app campaigns or why they failed.
package io.adjoe.sdk;

public interface AdjoeCampaignListener {

    void onCampaignsReceived(AdjoeCampaignResponse response);

    void onCampaignsReceivedError(AdjoeCampaignResponseError error);
}
