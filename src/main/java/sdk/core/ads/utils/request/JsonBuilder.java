package sdk.core.ads.utils.request;

import android.text.TextUtils;

import net.rentarex.RequestBuilder;
import sdk.core.ads.utils.request.http.HttpHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLs and bodies of the SDK's requests to its host: the query every request carries, the log
 * request's params and the gzip body encoding.
 */
public class JsonBuilder {

    /**
     * Adds the SDK's query (os=1, sdkv, k=key) to url; "" when url is empty.
     */
    public static String buildUrl(String url, String key) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + (url.contains("?") ? "&" : "?") + "os=1&sdkv=1.7.1&k=" + URLEncoder.encode(key == null ? "" : key, "UTF-8");
    }

    /**
     * The common params (RequestBuilder.buildBaseJson) with the app id and key of the log.
     */
    public static JSONObject buildLogParams(String appId, String appKey) throws JSONException {
        JSONObject params = RequestBuilder.buildBaseJson();
        params.put("appId", appId);
        params.put("appKey", appKey);
        return params;
    }

    /**
     * The body gzipped; given headers are marked with its encoding.
     */
    public static byte[] encodeBody(HttpHeaders headers, JSONObject body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(body.toString().getBytes(StandardCharsets.UTF_8));
        gzip.close();
        if (headers != null) {
            headers.put("Content-Encoding", "gzip");
        }
        return out.toByteArray();
    }
}
