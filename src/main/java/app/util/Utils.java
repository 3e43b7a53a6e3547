package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import ads.talrinix.sdk.RiskCallback;
import app.ads.identifier.AdInfo;
import app.ads.identifier.AdServiceConnection;
import app.config.model.AdConfig;
import app.config.model.ConfigData;
import app.init.DeviceIdCallback;
import app.init.DeviceIdCallbackAdapter;
import app.report.RiskConfig;
import app.timing.AppContext;
import app.timing.OaidHelper;
import app.util.charset.Charsets;
import app.util2.AndroidUtil;
import lib.timing.sdk.util.store.KeyValueStore;
import net.rentarex.RequestBuilder;
import sdk.core.ads.utils.request.JsonBuilder;
import sdk.core.ads.utils.request.http.HttpHeaders;
import sdk.core.ads.utils.request.http.HttpResponse;
import sdk.core.ads.utils.request.http.RequestBody;

import com.google.gson.Gson;
import com.talrinix.sdk.utils.request.network.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, network, browser, event and HTTP helpers of the SDK and the app.
 */
public class Utils {
    // the DisplayMetrics fields DisplayMetricsFixer found, kept for its next run
    public static List<Field> reflectedFields;

    /**
     * True while a VPN carries the active network (the app's VPN check).
     */
    public static boolean isVpnActive() {
        NetworkCapabilities capabilities = activeCapabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static boolean isNetworkConnected() {
        NetworkCapabilities capabilities = activeCapabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private static NetworkCapabilities activeCapabilities() {
        ConnectivityManager manager = (ConnectivityManager) AndroidUtil.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        return network == null ? null : manager.getNetworkCapabilities(network);
    }

    /**
     * The connection type: 2 wifi, 3 cellular, 1 ethernet, 0 none or unknown.
     */
    public static int getNetworkType() {
        NetworkCapabilities capabilities = activeCapabilities();
        if (capabilities == null) {
            return 0;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 2;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 3;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 1;
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static Map<String, Object> getLocaleInfo() {
        Locale locale = Locale.getDefault();
        HashMap<String, Object> info = new HashMap<>();
        info.put("lang", locale.getLanguage());
        info.put("lcountry", locale.getCountry());
        return info;
    }

    // install time in milliseconds
    public static long getAppInstallTime() {
        Context context = AndroidUtil.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    // the first launch in epoch seconds, saved on the first call
    public static long getFirstLaunchSeconds() {
        SharedPreferences prefs = AndroidUtil.getApplication().getSharedPreferences("app_launch", Context.MODE_PRIVATE);
        long first = prefs.getLong("first_launch", 0);
        if (first == 0) {
            first = System.currentTimeMillis() / 1000;
            prefs.edit().putLong("first_launch", first).apply();
        }
        return first;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(AndroidUtil.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Facebook's attribution id from the Facebook app, "" without it
    public static String getFacebookAttributionId(Context context) {
        String id = "";
        try {
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                    new String[]{"aid"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex("aid"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AndroidUtil.log("getFacebookAttributionId: " + e);
        }
        return id == null ? "" : id;
    }

    public static boolean isRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    // free bytes of internal storage
    public static long getAvailableStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    // "battery": the level in percent, "charging": 1 or 0
    public static Map<String, Integer> getBatteryInfo(Context context) {
        Map<String, Integer> info = new HashMap<>();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            info.put("battery", scale > 0 ? level * 100 / scale : level);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            info.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL ? 1 : 0);
        }
        return info;
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    // the package of the browser that opens web links by default, null when none is set
    public static String getDefaultBrowserPackage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = AndroidUtil.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }


    /**
     * An SDK event {"event", "tid":"sdk", "data":{params}}; the position goes with it through
     * ReportHelper.dispatchEvent. Null if params cannot be written.
     */
    public static JSONObject buildEvent(AdConfig config, String event, Map<String, Object> params) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("tid", "sdk");
            if (params != null && !params.isEmpty()) {
                json.put("data", new JSONObject(params));
            }
            return json;
        } catch (JSONException e) {
            AndroidUtil.log("buildEvent " + event + ": " + e);
            return null;
        }
    }

    /**
     * Posts the common params (RequestBuilder.buildBaseJson) to the config endpoint of the SDK's
     * host (the SDK config chosen at init); the reply goes to callback.
     */
    public static void requestInit(String appKey, Request.Callback callback) throws JSONException, UnsupportedEncodingException {
        Request.Builder builder = new Request.Builder();
        builder.url = JsonBuilder.buildUrl(AppContext.getConfig().baseUrl + "/v2/config", appKey);
        builder.headers = createJsonHeaders();
        builder.body = new RequestBody(RequestBuilder.buildBaseJson().toString().getBytes(Charsets.UTF8));
        builder.connectTimeout = 30000;
        builder.readTimeout = 60000;
        builder.callback = callback;
        builder.performRequest(AppContext.getApplication());
    }

    // the SDK config, or the position refresh's reply, as ConfigData
    public static ConfigData parseConfig(String json) {
        return new Gson().fromJson(json, ConfigData.class);
    }

    /**
     * Asks the SDK's host for the risk config; RiskConfig.RiskConfigCallback keeps the body and
     * hands it to callback.
     */
    public static void fetchRiskConfig(RiskCallback callback) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url = JsonBuilder.buildUrl(AppContext.getConfig().baseUrl + "/v2/risk", KeyValueStore.Holder.INSTANCE.getString("AppKey"));
        } catch (UnsupportedEncodingException e) {
            callback.onError(e.toString());
            return;
        }
        builder.headers = createJsonHeaders();
        builder.connectTimeout = 30000;
        builder.readTimeout = 60000;
        builder.isAsync = true;
        builder.callback = new RiskConfig.RiskConfigCallback(callback);
        builder.performRequest(AppContext.getApplication());
    }

    /**
     * The device id: the Google advertising id, else the OAID (MSA); the callback gets "" when
     * there is neither. Blocks while the ad-id service answers, so call it off the main thread.
     */
    public static void fetchAdvertisingId(Context context, DeviceIdCallback callback) {
        AdInfo adInfo = getAdInfo(context);
        if (adInfo != null && !TextUtils.isEmpty(adInfo.advertisingId)) {
            callback.onDeviceId(adInfo.advertisingId);
        } else {
            OaidHelper.requestOaid(context, new DeviceIdCallbackAdapter(callback));
        }
    }

    /**
     * The advertising id from Google Play services' ad-id service (AdServiceConnection); null
     * without Play services, on the main thread (the connection is delivered there) or on error.
     */
    public static AdInfo getAdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (Exception e) {
            return null;
        }
        AdServiceConnection connection = new AdServiceConnection(null);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            IBinder binder = connection.takeBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            reply.readException();
            String id = reply.readString();
            data.recycle();
            reply.recycle();
            data = Parcel.obtain();
            reply = Parcel.obtain();
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            boolean limited = reply.readInt() != 0;
            data.recycle();
            reply.recycle();
            return new AdInfo(id, limited);
        } catch (Exception e) {
            AndroidUtil.log("getAdInfo: " + e);
            return null;
        } finally {
            context.unbindService(connection);
        }
    }

    // logs go out only while the network is up
    public static boolean canUpload() {
        return isNetworkConnected();
    }

    /**
     * An SDK event whose data holds the remarks and the time it happened (sts, epoch ms).
     */
    public static JSONObject buildRemarkEvent(String event, String remarks, long sts) {
        Map<String, Object> params = new HashMap<>();
        params.put("remarks", remarks);
        params.put("sts", sts);
        return buildEvent(null, event, params);
    }

    /**
     * A page's loadWv command for the position's end-card page (iconUrl), opened under the
     * position's id; preloaded ones are kept, and visible forces a reload.
     */
    public static JSONObject toPositionJson(AdConfig pos) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", pos.unitId);
            json.put("pid", pos.unitId);
            json.put("url", pos.iconUrl);
            json.put("keep", pos.enabled);
            json.put("forceload", pos.visible);
            return json;
        } catch (JSONException e) {
            AndroidUtil.log("toPositionJson " + pos.unitId + ": " + e);
            return null;
        }
    }

    public static FileInputStream openFileStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    // the rest of the stream, which is closed after
    public static byte[] readStreamBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks the zip into dir, keeping its folders. False when it cannot be read or written, or
     * when an entry would land outside dir.
     */
    public static boolean unzip(File zip, String dir) {
        try {
            File root = new File(dir);
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    File file = new File(root, entry.getName());
                    if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                        return false;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                }
                return true;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AndroidUtil.log("unzip " + zip + ": " + e);
            return false;
        }
    }

    public static HttpHeaders createJsonHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "application/json;charset=utf-8");
        return headers;
    }

    // the whole body, or no bytes when it cannot be read
    public static byte[] getResponseBody(HttpResponse response) {
        try {
            return response.body.byteArray();
        } catch (IOException e) {
            AndroidUtil.log("getResponseBody: " + e);
            return new byte[0];
        }
    }

    public static void closeQuietly(HttpResponse response) {
        try {
            if (response != null && response.body != null && response.body.stream != null) {
                response.body.stream.close();
            }
        } catch (IOException ignored) {
        }
    }
}
