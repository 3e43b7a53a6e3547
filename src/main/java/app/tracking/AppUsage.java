package app.tracking;

/**
 * One foreground interval of an app, in epoch milliseconds.
 */
public class AppUsage {

    public final String packageName;
    public final long start;
    public final long stop;
    public final boolean isPartnerApp;

    public AppUsage(String packageName, long start, long stop, boolean isPartnerApp) {
        this.packageName = packageName;
        this.start = start;
        this.stop = stop;
        this.isPartnerApp = isPartnerApp;
    }

    @Override
    public String toString() {
        return packageName + " " + start + "-" + stop;
    }
}
