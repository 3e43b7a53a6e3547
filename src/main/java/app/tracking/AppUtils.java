package app.tracking;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import io.adjoe.sdk.AdjoePackageInstallReceiver;
import io.adjoe.sdk.SharedPreferencesProvider;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import lib.timing.sdk.util.store.KeyValueStore;

/**
 * Device facts and date formats the tracker's requests carry.
 */
public final class AppUtils {

    private static boolean receiverRegistered;

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    /** The device's test group, 0 to 99, fixed by its id. */
    public static int getTestGroup(String deviceId) {
        return (deviceId.hashCode() & 0x7fffffff) % 100;
    }

    /** ISO 8601 in UTC, e.g. "2024-05-01T10:00:00Z". */
    public static String formatDate(Date date) {
        return DateTimeFormatter.ISO_INSTANT.format(date.toInstant());
    }

    /** An ISO 8601 date with an offset; null for null or other text. */
    public static Date parseDate(String text) {
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (Exception e) {
            return null;
        }
    }

    /** The server's config "PartnerAppsOnly", stored by the last init. */
    public static boolean isPartnerAppsOnly(Context context) {
        return SharedPreferencesProvider.i(context, "config_PartnerAppsOnly", false);
    }

    public static boolean hasUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasInvalidIds(String deviceId, String sdkHash) {
        return TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(sdkHash);
    }

    /** The SIM's country, else the locale's, upper case. */
    public static String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        return (TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country).toUpperCase(Locale.US);
    }

    public static boolean isEmptyValue(Object value) {
        return value == null || Boolean.FALSE.equals(value) || "".equals(value);
    }

    /** Stores the device id ("c"): the app's advertising id, or "error_reading" while there is none. */
    public static void refreshState(Context context) {
        String deviceId = SharedPreferencesProvider.g(context, "c", null);
        if (deviceId == null || "error_reading".equals(deviceId)) {
            String advertisingId = KeyValueStore.Holder.INSTANCE.getString("AdvertisingId");
            ContentValues values = new ContentValues();
            values.put("c", TextUtils.isEmpty(advertisingId) ? "error_reading" : advertisingId);
            AppDatabase.put(context, values);
        }
    }

    /** Once initialised, installs and removals keep the AppList table up to date. */
    public static synchronized void afterInit(Context context) {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(new AdjoePackageInstallReceiver(), filter);
        }
    }
}
