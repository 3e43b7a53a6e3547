/*
 * Holds an app's SDK settings as public mutable fields: id and key, debug and log flags, media id,
 * region, country and a list of extra strings.
 */
package ads.talrinix.sdk;

import java.util.List;

public class AdConfig {

    public String appId;
    public String appKey;
    public boolean debugEnabled;
    public boolean logEnabled;
    public String mediaId;
    public String region;
    public String country;
    public List<String> extras;

    /**
     * The private constructor keeps the raw extras list as the same reference it receives.
     */
    private AdConfig(String appId, String appKey, boolean debugEnabled,
                     boolean logEnabled, String mediaId, String region, String country, List extras) {
        this.appId = appId;
        this.appKey = appKey;
        this.debugEnabled = debugEnabled;
        this.logEnabled = logEnabled;
        this.mediaId = mediaId;
        this.region = region;
        this.country = country;
        this.extras = extras;
    }
}
