package app.timing.net;

import app.util.charset.Charsets;

import java.util.Collection;

import org.json.JSONArray;

/**
 * The query parameters and the JSON body of the SDK's position requests.
 */
public class JsonBuilder {
    public static final String TAG = JsonBuilder.class.getSimpleName();

    /**
     * A query parameter; value falls back to defaultValue when null, and is kept as text.
     */
    public static class Param {
        public final String name;
        public final String value;

        public Param(String name, Object value, Object defaultValue) {
            this.name = name;
            Object text = value != null ? value : defaultValue;
            this.value = text != null ? String.valueOf(text) : null;
        }
    }

    /**
     * The values as a JSON array, in UTF-8.
     */
    public static byte[] build(Collection values) {
        return new JSONArray(values).toString().getBytes(Charsets.UTF8);
    }
}
