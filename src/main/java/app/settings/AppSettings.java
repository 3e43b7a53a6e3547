package app.settings;

import android.util.Log;

import app.util2.AndroidUtil;
import lib.timing.sdk.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's hosts, keys and SDK config. loadSettings() reads them from assets/settings.json; a
 * system property "settings.KEY" (for the SDK part "settings.sdk.KEY", hosts comma-separated)
 * replaces the value of KEY, so that a run or a test can point the hosts at another server.
 */
public class AppSettings {
    public static String appKey = "";
    public static String appSecret = "";
    public static String source = "";
    public static String type = "";
    public static boolean logEnabled;
    public static String baseUrl = "";
    public static String h5Host = "";
    public static String apiHost = "";
    public static String serverUrl = "";
    public static String apiBaseUrl = "";
    public static String logHost = "";
    public static int parkPosId;
    public static int parkPosType;
    public static int mePosId;
    public static int mePosType;
    public static int positionId;
    public static SdkConfig sdkConfig;

    public static void loadSettings() {
        try {
            InputStream in = AndroidUtil.getApplication().getAssets().open("settings.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = override(new JSONObject(out.toString("UTF-8")), "settings.");
            appKey = json.optString("appKey");
            appSecret = json.optString("appSecret");
            source = json.optString("source");
            type = json.optString("type");
            logEnabled = json.optBoolean("logEnabled");
            baseUrl = json.optString("baseUrl");
            h5Host = json.optString("h5Host");
            apiHost = json.optString("apiHost");
            serverUrl = json.optString("serverUrl");
            apiBaseUrl = json.optString("apiBaseUrl");
            logHost = json.optString("logHost");
            parkPosId = json.optInt("parkPosId");
            parkPosType = json.optInt("parkPosType");
            mePosId = json.optInt("mePosId");
            mePosType = json.optInt("mePosType");
            positionId = json.optInt("positionId");
            JSONObject sdk = override(json.getJSONObject("sdk"), "settings.sdk.");
            Object hostsValue = sdk.get("hosts");
            List<String> hosts = new ArrayList<>();
            if (hostsValue instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) hostsValue).length(); i++) {
                    hosts.add(((JSONArray) hostsValue).getString(i));
                }
            } else {
                hosts.addAll(Arrays.asList(hostsValue.toString().split(",")));
            }
            sdkConfig = new SdkConfig(sdk.optString("appKey"), hosts.get(0), sdk.optBoolean("debug"), sdk.optBoolean("autoInit"),
                    sdk.optString("channel"), sdk.optString("userId"), sdk.optString("extra"), hosts, sdk.optString("afDevKey"));
        } catch (Exception e) {
            Log.e("AppSettings", "loadSettings failed", e);
        }
    }

    // replaces each value whose system property prefix + key is set
    private static JSONObject override(JSONObject json, String prefix) throws Exception {
        Iterator<String> keys = json.keys();
        List<String> names = new ArrayList<>();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        for (String key : names) {
            String value = System.getProperty(prefix + key);
            if (value != null) {
                json.put(key, value);
            }
        }
        return json;
    }
}
