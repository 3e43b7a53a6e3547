package app.tracking;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import io.adjoe.sdk.AdjoeParams;
import io.adjoe.sdk.DatabaseContentProvider;
import io.adjoe.sdk.SharedPreferencesProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracker's local data: installed apps in the SDK's AppList table, partner apps in preference
 * "partner_apps", the offerwall bundle and the icons under files/adjoe; and the usage collection.
 */
public class AppDatabase {

    public static final AppDatabase instance = new AppDatabase();

    public AdjoeParams createParams(String subId1, String sourceId) {
        return new AdjoeParams.Builder().setSubId1(subId1).setSourceId(sourceId).build();
    }

    /** Sends the usage collected since the last run. */
    public void processPending(Context context) {
        UsageTracker.getInstance().collectUsage(context);
    }

    /** Writes values through the SDK's preferences provider. */
    static void put(Context context, ContentValues values) {
        SharedPreferencesProvider.o(context);
        context.getContentResolver().insert(SharedPreferencesProvider.b.get().buildUpon().appendPath("insert").build(), values);
    }

    public static class UsageTracker {

        private static final UsageTracker tracker = new UsageTracker();
        private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        private static boolean started;

        public static UsageTracker getInstance() {
            return tracker;
        }

        public static String getCurrentProcessName() {
            if (Build.VERSION.SDK_INT >= 28) {
                return Application.getProcessName();
            }
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
                return reader.readLine().trim();
            } catch (IOException e) {
                return null;
            }
        }

        /** The params that are set, as query parameters. */
        public static Map<String, String> toQueryParams(AdjoeParams params) {
            Map<String, String> query = new HashMap<>();
            if (params != null) {
                String[][] pairs = {{"ua_channel", params.uaChannel}, {"placement", params.placement},
                        {"sub_id_1", params.subId1}, {"source_id", params.sourceId}};
                for (String[] pair : pairs) {
                    if (pair[1] != null) {
                        query.put(pair[0], pair[1]);
                    }
                }
            }
            return query;
        }

        public static String getBundleDirectory(Context context) {
            return new File(context.getFilesDir(), "adjoe").getAbsolutePath();
        }

        /** Checks ow.zip against its MD5 checksum, unpacks it into adjoe/ow and stores its version ("n"). */
        public static void installBundle(Context context, String checksum, int version) throws Exception {
            File zip = new File(getBundleDirectory(context), "ow.zip");
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()));
            if (!String.format("%032x", new BigInteger(1, digest)).equalsIgnoreCase(checksum)) {
                throw new IOException("bundle checksum mismatch");
            }
            File target = new File(getBundleDirectory(context), "ow");
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    File file = new File(target, entry.getName());
                    if (!file.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                        throw new IOException("entry outside the bundle: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        file.getParentFile().mkdirs();
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("n", version);
            put(context, values);
        }

        public static Map<String, AppEntry> getAppEntries(Context context) {
            Map<String, AppEntry> entries = new HashMap<>();
            try (Cursor cursor = context.getContentResolver().query(DatabaseContentProvider.a(context, "AppList"),
                    new String[]{"package_name", "installed_at", "flags"}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    entries.put(cursor.getString(0), new AppEntry(cursor.getString(0), cursor.getLong(1), cursor.getInt(2)));
                }
            }
            return entries;
        }

        public static void saveAppEntries(Context context, Collection<AppEntry> entries) {
            Uri appList = DatabaseContentProvider.a(context, "AppList");
            for (AppEntry entry : entries) {
                ContentValues values = new ContentValues();
                values.put("package_name", entry.packageName);
                values.put("installed_at", entry.installedAt);
                values.put("flags", entry.flags);
                context.getContentResolver().insert(appList, values);
            }
        }

        public static Collection<PartnerApp> getPartnerApps(Context context) {
            List<PartnerApp> apps = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(SharedPreferencesProvider.g(context, "partner_apps", "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    PartnerApp app = new PartnerApp();
                    app.packageName = json.getString("packageName");
                    app.installed = json.optBoolean("installed");
                    app.clickUuid = json.optString("clickUuid", null);
                    app.viewUuid = json.optString("viewUuid", null);
                    app.creativeSetUuid = json.optString("creativeSetUuid", null);
                    app.clickUrl = json.optString("clickUrl", null);
                    apps.add(app);
                }
            } catch (JSONException e) {
                Log.w("Adjoe", "partner apps unreadable", e);
            }
            return apps;
        }

        public static PartnerApp getPartnerApp(Context context, String packageName) {
            for (PartnerApp app : getPartnerApps(context)) {
                if (app.packageName.equals(packageName)) {
                    return app;
                }
            }
            return null;
        }

        public static void savePartnerApps(Context context, Collection<PartnerApp> apps) {
            JSONArray array = new JSONArray();
            for (PartnerApp app : apps) {
                Map<String, Object> json = new HashMap<>();
                json.put("packageName", app.packageName);
                json.put("installed", app.installed);
                json.put("clickUuid", app.clickUuid);
                json.put("viewUuid", app.viewUuid);
                json.put("creativeSetUuid", app.creativeSetUuid);
                json.put("clickUrl", app.clickUrl);
                array.put(new JSONObject(json));
            }
            ContentValues values = new ContentValues();
            values.put("partner_apps", array.toString());
            put(context, values);
        }

        /** Marks the server's app list as complete ("bd" 42, "be" 0), so init sends no full list. */
        public static void onAppListSynced(Context context) {
            ContentValues values = new ContentValues();
            values.put("bd", 42);
            values.put("be", 0);
            put(context, values);
        }

        /** Stores the downloaded icons as files/adjoe/icons/<package>.png. */
        public static void save(Context context, Map<String, byte[]> icons) throws IOException {
            File dir = new File(getBundleDirectory(context), "icons");
            dir.mkdirs();
            for (Map.Entry<String, byte[]> icon : icons.entrySet()) {
                if (icon.getValue() != null) {
                    Files.write(new File(dir, icon.getKey() + ".png").toPath(), icon.getValue());
                }
            }
        }

        /** Collects usage every 15 minutes from now on. */
        public static synchronized void start(Context context) {
            if (!started) {
                started = true;
                Context appContext = context.getApplicationContext();
                scheduler.scheduleWithFixedDelay(() -> tracker.collectUsage(appContext), 0, 15, TimeUnit.MINUTES);
            }
        }

        /** Reads again which partner apps are installed. */
        public static void refresh(Context context) {
            Collection<PartnerApp> apps = getPartnerApps(context);
            for (PartnerApp app : apps) {
                try {
                    context.getPackageManager().getPackageInfo(app.packageName, 0);
                    app.installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app.installed = false;
                }
            }
            savePartnerApps(context, apps);
        }

        /** Sends the partner apps' foreground intervals since the last collection ("q", a day at first). */
        public void collectUsage(Context context) {
            try {
                long now = System.currentTimeMillis();
                long since = SharedPreferencesProvider.c(context, "q", now - TimeUnit.DAYS.toMillis(1));
                Set<String> partners = new HashSet<>();
                for (PartnerApp app : getPartnerApps(context)) {
                    partners.add(app.packageName);
                }
                UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                UsageEvents events = manager.queryEvents(since, now);
                UsageEvents.Event event = new UsageEvents.Event();
                Map<String, Long> resumed = new HashMap<>();
                Set<AppUsage> usages = new HashSet<>();
                while (events.getNextEvent(event)) {
                    String packageName = event.getPackageName();
                    if (!partners.contains(packageName)) {
                        continue;
                    }
                    if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                        resumed.put(packageName, event.getTimeStamp());
                    } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED && resumed.containsKey(packageName)) {
                        usages.add(new AppUsage(packageName, resumed.remove(packageName), event.getTimeStamp(), true));
                    }
                }
                if (!usages.isEmpty()) {
                    AdjoeApiClient.getInstance(context).sendAppUsage(context, usages, false, new ApiResponseHandler(context));
                }
                long next = now;
                for (long start : resumed.values()) {
                    next = Math.min(next, start);
                }
                ContentValues values = new ContentValues();
                values.put("q", next);
                put(context, values);
            } catch (Exception e) {
                Log.w("Adjoe", "usage collection failed", e);
            }
        }
    }
}
