// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: a partner app with its click URL (k_2) and creative set (l).
package io.adjoe.sdk;

public class BaseAdjoePartnerApp {

    private final String packageName;
    public String k_2;
    public String l;

    public BaseAdjoePartnerApp(String packageName, String clickUrl, String creativeSetUuid) {
        this.packageName = packageName;
        this.k_2 = clickUrl;
        this.l = creativeSetUuid;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Coins paid once the app has been used for seconds. */
    public static class RewardLevel {

        public final int level;
        public final long seconds;
        public final long coins;

        public RewardLevel(int level, long seconds, long coins) {
            this.level = level;
            this.seconds = seconds;
            this.coins = coins;
        }
    }
}
