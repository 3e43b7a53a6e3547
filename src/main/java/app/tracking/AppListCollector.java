package app.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares the installed apps with the AppList table: newApps are not stored yet, removedApps are
 * stored but no longer installed.
 */
public class AppListCollector {

    public Map<String, AppEntry> newApps;
    public Map<String, AppEntry> removedApps;
    private Map<String, AppEntry> sent;

    /** With full, every installed app is sent, else only the new ones. */
    public void collect(Context context, boolean full) {
        Map<String, AppEntry> installed = new HashMap<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            installed.put(info.packageName, new AppEntry(info.packageName, info.firstInstallTime,
                    info.applicationInfo != null ? info.applicationInfo.flags : 0));
        }
        Map<String, AppEntry> stored = AppDatabase.UsageTracker.getAppEntries(context);
        newApps = new HashMap<>(installed);
        newApps.keySet().removeAll(stored.keySet());
        removedApps = new HashMap<>(stored);
        removedApps.keySet().removeAll(installed.keySet());
        sent = full ? installed : newApps;
    }

    public JSONArray toJson(Context context) throws JSONException {
        JSONArray apps = new JSONArray();
        for (AppEntry entry : sent.values()) {
            JSONObject app = new JSONObject();
            app.put("AppID", entry.packageName);
            app.put("InstalledAt", AppUtils.formatDate(new Date(entry.installedAt)));
            apps.put(app);
        }
        return apps;
    }
}
