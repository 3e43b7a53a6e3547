package app.ads.identifier;

/**
 * 广告标识类.
 */
public final class AdInfo {

    public final String advertisingId;

    /**
     * The limit-ad-tracking flag is accepted but not stored. Only the identifier is kept.
     */
    public AdInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
    }

}
