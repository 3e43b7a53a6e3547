/*
 * Gathers device, app and network facts into one static string map used as request parameters and
 * URL placeholder values. getParams fills the map lazily through initParams, which needs a
 * ConfigData stored in KeyValueStore under Config; without it the map stays empty and every later
 * getParams call tries again. refreshNetworkInfo updates the static networkType and localIp
 * fields, which initParams copies in. The singleton and the static map are shared by every caller
 * in the process.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.settings.AppSettings;
import lib.timing.sdk.util.store.KeyValueStore;
import app.config.model.ConfigData;
import app.config.model.ConfigVersion;

public class DeviceInfo {
    public static DeviceInfo instance;
    /**
     * Set by refreshNetworkInfo to 4G or WIFI and left unchanged when neither network is
     * connected.
     */
    public static String networkType = "";
    public static String localIp = "";

    public static void refreshNetworkInfo() {
        Context context = AndroidUtil.getApplication();
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Mobile data is checked first, so when both are up the mobile address is used.
        NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ip = "";
        if (gprs != null && gprs.isConnected()) {
            // Starts as null, so when no non-loopback IPv4 address exists localIp becomes null
            // rather than empty.
            ip = null;
            try {
                search:
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                        .hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                // an IPv4 address was found; keep it
                                ip = inetAddress.getHostAddress();
                                // Leaves both loops at the first match, so interface order decides
                                // which address is kept.
                                break search;
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e("localip", e.toString());
            }
            localIp = ip;
            networkType = "4G";
            System.out.println("本地ip-----" + ip);

        } else if (wifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int i = wifiInfo.getIpAddress();
            // getIpAddress packs the first octet into the lowest byte, so 0x0101A8C0 reads as
            // 192.168.1.1.
            ip = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                    + "." + (i >> 24 & 0xFF);
            localIp = ip;
            networkType = "WIFI";
            System.out.println("wifi_ip地址为------" + ip);
        }
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Replaces requestParams with a new map on every call, then fills it only when stored config
     * and its info are present.
     */
    public void initParams() {
        synchronized (this) {
            requestParams = new HashMap<String, String>();

            Locale locale = Locale.getDefault();
            ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
            if (config != null && config.info != null) {
                ConfigVersion userInfo = config.info;
                // The stored advertising id becomes device-id, while the config info's value and
                // key become country and uuid.
                String adId = KeyValueStore.Holder.INSTANCE.get("AdvertisingId", String.class);
                AndroidUtil.logLong("Country code:" + userInfo.value + " Gaid:" + adId, true);
                requestParams.put("platform", "Android");
                requestParams.put("bundle", getAppPackageName());
                requestParams.put("platform-v", Build.VERSION.RELEASE);
                requestParams.put("platform-model", Build.MODEL);
                requestParams.put("platform-brand", Build.BRAND);
                requestParams.put("pkg_type", AppSettings.type);
                requestParams.put("client-v", getVersionName());
                requestParams.put("lan", locale.getLanguage());
                requestParams.put("lcountry", locale.getCountry());
                requestParams.put("country", userInfo.value);
                requestParams.put("device-id", adId);
                requestParams.put("uuid", userInfo.key);
                // timeZone is a fixed string, not read from the device.
                requestParams.put("timeZone", "480");
                // Refreshes networkType and localIp just before they are copied in.
                refreshNetworkInfo();
                requestParams.put("network-type", networkType);
                requestParams.put("ip", localIp);
            } else {
                AndroidUtil.logLong("config or userinfo is empty", false);
            }
        }
    }

    /**
     * Returns the cached map when non-empty, otherwise rebuilds it; an empty result means the
     * stored config was unavailable.
     */
    public Map<String, String> getParams() {
        if (requestParams != null && !requestParams.isEmpty()) {
            return requestParams;
        }
        initParams();
        return requestParams;
    }

    public static Map<String, String> requestParams;

    public static String getAppPackageName() {
        AndroidUtil.getApplication().getPackageManager();
        return AndroidUtil.getApplication().getPackageName();
    }

    /**
     * Empty string if this app's own package info cannot be found.
     */
    public static String getVersionName() {
        try {
                PackageInfo packageInfo =
                    AndroidUtil.getApplication().getPackageManager().getPackageInfo(AndroidUtil.getApplication().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

}
