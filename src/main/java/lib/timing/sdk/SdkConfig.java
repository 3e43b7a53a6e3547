package lib.timing.sdk;

import java.util.List;

/**
 * The timing SDK's config: its app key, the host it talks to (baseUrl, one of hosts), the
 * AppsFlyer dev key and the debug, auto-init, channel, user and extra settings.
 */
public class SdkConfig {
    public String appKey;
    public String baseUrl;
    public boolean debug;
    public boolean autoInit;
    public String channel;
    public String userId;
    public String extra;
    public List<String> hosts;
    public String afDevKey;

    public SdkConfig(String appKey, String baseUrl, boolean debug, boolean autoInit, String channel, String userId,
                     String extra, List<String> hosts, String afDevKey) {
        this.appKey = appKey;
        this.baseUrl = baseUrl;
        this.debug = debug;
        this.autoInit = autoInit;
        this.channel = channel;
        this.userId = userId;
        this.extra = extra;
        this.hosts = hosts;
        this.afDevKey = afDevKey;
    }
}
