package app.tracking;

/**
 * An installed app as the AppList table keeps it.
 */
public class AppEntry {

    public final String packageName;
    public final long installedAt;
    public final int flags;

    public AppEntry(String packageName, long installedAt, int flags) {
        this.packageName = packageName;
        this.installedAt = installedAt;
        this.flags = flags;
    }
}
