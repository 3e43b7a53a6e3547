/*
 * Builds signed JSON POST requests and sends them. buildBaseJson collects app, device, locale,
 * network, battery, memory and stored identifier fields into a JSONObject. sendPost serializes a
 * JSONObject and passes that text to signHeaders, which adds device params and an HMAC-SHA256
 * signature of the text to the headers. It then sends the bytes and routes the result to a
 * ResponseCallback. The signature and the body both come from jsonObject.toString(), so the object
 * must not change between the two calls.
 */
package net.rentarex;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.util.Utils;

import app.timing.AppContext;
import app.timing.Logger;
import app.timing.OaidHelper;
import lib.timing.sdk.util.store.KeyValueStore;

import app.util.charset.Charsets;

import sdk.core.ads.utils.request.http.HttpHeaders;
import sdk.core.ads.utils.request.http.HttpResponse;
import sdk.core.ads.utils.request.http.RequestBody;

import app.util2.AndroidUtil;
import app.util2.DeviceInfo;

import com.talrinix.sdk.utils.request.network.Request;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    /**
     * A non-null headers map is changed in place. Device params overwrite caller entries that use
     * the same key, and every entry in the merged map overrides the defaults from
     * createJsonHeaders because it is put last.
     */
    public static HttpHeaders signHeaders(Map<String, String> headers, String content) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Map<String, String> deviceParams = DeviceInfo.getInstance().getParams();
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.putAll(deviceParams);
        String str;
        // Null or empty content is signed as the empty string.
        if (TextUtils.isEmpty(content)) {
            str = "";
        } else {
            str = content;
        }
        HttpHeaders defaultHeaderMap = Utils.createJsonHeaders();
        SecretKeySpec se = new SecretKeySpec(("HMAC_KEY_PLACEHOLDER").getBytes("UTF-8"), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(se);
        byte[] hmac = mac.doFinal(str.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hmac) {
            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) always gives two,
            // keeping leading zeros: 0x0A becomes "10a" and then "0a".
            sb.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
        }
        // HMAC-SHA256 gives 32 bytes, so the value is "mango|" followed by 64 uppercase hex
        // digits.
        headers.put("s", "mango|" + sb.toString().toUpperCase());
        for (String name : headers.keySet()) {
            defaultHeaderMap.put(name, headers.get(name));
        }
        return defaultHeaderMap;
    }

    public static JSONObject buildBaseJson() throws JSONException {
        JSONObject dict = new JSONObject();
        HashMap<String, Object> localeInfo = (HashMap<String, Object>) Utils.getLocaleInfo();
        Context ctx = AppContext.getApplication();
        dict.put("ts", System.currentTimeMillis());
        dict.put("fit", Utils.getAppInstallTime());
        dict.put("flt", Utils.getFirstLaunchSeconds());
        // The offset in milliseconds is divided by 60000 to give minutes, e.g. UTC+8 gives
        // 28800000 / 60000 = 480.
        dict.put("zo", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        Logger.logInfoWithTag("RequestBuilder::getRequestBodyBaseJson", "uuid: " + KeyValueStore.Holder.INSTANCE.get("uuid", String.class));
        dict.put("uuid", KeyValueStore.Holder.INSTANCE.get("uuid", String.class));
        Map<String, Object> params = new HashMap<>();
        int dtype;
        String adId = KeyValueStore.Holder.INSTANCE.get("AdvertisingId", String.class);
        // A stored, non-empty AdvertisingId is sent as did with dtype 2. Otherwise did is sent as
        // "" with dtype 0.
        if (!TextUtils.isEmpty(adId)) {
            dtype = 2;
        } else {
            AtomicBoolean atomicBoolean = OaidHelper.completed;
            adId = "";
            if (!TextUtils.isEmpty("")) {
                dtype = 3;
            } else {
                adId = "";
                dtype = 0;
            }
        }
        params.put("did", adId);
        params.put("dtype", dtype);
        for (Map.Entry<String, Object> elt : params.entrySet()) {
            dict.put(elt.getKey(), elt.getValue());
        }
        dict.put("androidId", Utils.getAndroidId());
        dict.put("fbid", Utils.getFacebookAttributionId(ctx));
        dict.put("lang", localeInfo.get("lang"));
        dict.put("jb", Utils.isRooted() ? 1 : 0);
        dict.put("bundle", ctx != null ? ctx.getPackageName() : "");
        dict.put("make", Build.MANUFACTURER);
        dict.put("brand", Build.BRAND);
        dict.put("model", Build.MODEL);
        dict.put("serial", Utils.getSerialNumber());
        dict.put("os", 1);
        dict.put("osv", Build.VERSION.RELEASE);
        dict.put("appk", KeyValueStore.Holder.INSTANCE.getString("AppKey"));
        dict.put("appv", Utils.getVersionName(ctx));
        dict.put("sdkv", "1.7.1");
        dict.put("w", ctx.getResources().getDisplayMetrics().widthPixels);
        dict.put("h", ctx.getResources().getDisplayMetrics().heightPixels);
        dict.put("contype", Utils.getNetworkType());
        dict.put("carrier", ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        dict.put("mccmnc", ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator());
        dict.put("lcountry", localeInfo.get("lcountry"));
        dict.put("fm", Utils.getAvailableStorage());
        Map<String, Integer> batteryInfo = Utils.getBatteryInfo(ctx);
        // Battery entries are copied under their own keys. "battery" is set to 0 when the map is
        // null, empty or lacks that key.
        if (batteryInfo != null && !batteryInfo.isEmpty()) {
            for (Map.Entry<String, Integer> elt : batteryInfo.entrySet()) {
                if (elt == null) {
                    continue;
                }

                dict.put(elt.getKey(), elt.getValue());
            }
            if (!dict.has("battery")) {
                dict.put("battery", 0);
            }
        } else {
            dict.put("battery", 0);
        }
        // Subtracting the time since boot from the current epoch time gives the boot time in epoch
        // milliseconds.
        dict.put("btime", System.currentTimeMillis() - SystemClock.elapsedRealtime());
        dict.put("ram", Utils.getTotalMemory(ctx));
        // "vpn" is only added when a VPN is active, so a missing key means none was detected.
        if (Utils.isVpnActive()) {
            dict.put("vpn", 1);
        }
        // On Android, putting a null value removes the key, so "organic" is left out when nothing
        // is stored.
        dict.put("organic", KeyValueStore.Holder.INSTANCE.get("organic", Integer.class));
        return dict;
    }

    /**
     * Signing and encoding failures call callback directly before any request is made, so callback
     * must be non-null on those paths.
     */
    public static void sendPost(String url, Map<String, String> headers, JSONObject jsonObject, ResponseCallback callback) {
        HttpHeaders httpHeaders;
        try {
            httpHeaders = signHeaders(headers, jsonObject.toString());
        } catch (Exception e) {
            callback.onRequestFailed(e.toString());
            e.printStackTrace();
            return;
        }
        AndroidUtil.logLong(String.format("HttpRequest url=%s headers=%s", url, httpHeaders.headers.keySet()), false);
        AndroidUtil.logLong(String.format("HttpRequest url=%s params=%s", url, jsonObject.toString()), false);
        byte[] toBytes;
        try {
            toBytes = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            callback.onRequestFailed(e2.toString());
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.url = url;
        builder.headers = httpHeaders;
        builder.body = new RequestBody(toBytes);
        // Timeouts are in milliseconds: 30 s to connect and 60 s to read, with retry on failure
        // enabled.
        builder.connectTimeout = 30000;
        builder.readTimeout = 60000;
        builder.retryOnFailure = true;
        builder.callback = new Request.Callback() {
            @Override
            public void onRequestSuccess(HttpResponse response) {
                // Only code 200 has its body parsed. Every other code, including other 2xx codes,
                // is reported as a failure with response.toString().
                if (response.code == 200) {
                    final String responseBody = new String(Utils.getResponseBody(response), Charsets.UTF8);
                    AndroidUtil.logLong(String.format("HttpRequest url=%s, resp=%s", url, responseBody), false);
                    // An empty 200 body counts as a failure, not as an empty JSON object.
                    if (TextUtils.isEmpty(responseBody)) {
                        String msg = "response data is null: " + responseBody;
                        AndroidUtil.logLong("HttpRequest url=" + url + " error=" + msg, false);
                        if (callback != null) {
                            callback.onRequestFailed(msg);
                            return;
                        }
                        return;
                    }

                    try {
                        final JSONObject json = new JSONObject(responseBody);
                        if (callback != null) {
                            callback.onSuccess(json);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String msg2 = "can't parse json error: " + e.toString();
                        AndroidUtil.logLong(String.format("HttpRequest url=%s, error=%s", url, msg2), false);
                        if (callback != null) {
                            callback.onRequestFailed(msg2);
                            return;
                        }
                        return;
                    }
                }

                String errorMsg = "http response code not 200 : " + response.toString();
                AndroidUtil.logLong(errorMsg, false);
                if (callback != null) {
                    callback.onRequestFailed(errorMsg);
                }
            }

            @Override
            public void onRequestFailed(String error) {
                AndroidUtil.logLong(String.format("HttpRequest url=%s, error=%s", url, error), false);
                if (callback != null) {
                    callback.onRequestFailed(error);
                }
            }
        };
        // The request runs with the application context. Its outcome reaches the caller only
        // through the callback above.
        builder.performRequest(AppContext.getApplication());
    }

    public interface ResponseCallback {
        void onSuccess(JSONObject json);

        void onRequestFailed(String error);
    }

}
