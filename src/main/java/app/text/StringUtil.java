package app.text;

import app.util2.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Small string-building steps shared by the request and log code.
 */
public class StringUtil {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder appendParts(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static HashMap<String, String> createHeaders(String name, String value) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(name, value);
        return headers;
    }

    /**
     * Puts key/value into the headers and starts the url log line: prefix + url.
     */
    public static StringBuilder appendParams(Map<String, String> headers, String key, String value, String prefix, String url) {
        headers.put(key, value);
        return new StringBuilder(prefix).append(url);
    }

    /**
     * Logs the line built so far and starts the next one with prefix.
     */
    public static StringBuilder appendJson(StringBuilder line, boolean always, String prefix) {
        AndroidUtil.logLong(line.toString(), always);
        return new StringBuilder(prefix);
    }

    /**
     * Ends the line with the json, logs it and starts the next one with prefix.
     */
    public static StringBuilder appendHeaders(JSONObject json, StringBuilder line, boolean always, String prefix) {
        AndroidUtil.logLong(line.append(json).toString(), always);
        return new StringBuilder(prefix);
    }
}
