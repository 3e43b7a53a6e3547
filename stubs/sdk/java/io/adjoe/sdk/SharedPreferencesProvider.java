// Stand-in for the Adjoe SDK's internal preferences provider (io.adjoe.sdk.SharedPreferencesProvider), which no registry serves: <uri>/insert writes ContentValues into one preferences file (null removes a key); the static readers read that file.
package io.adjoe.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class SharedPreferencesProvider extends ContentProvider {

    /** The provider's uri, resolved by o(context). */
    public static final AtomicReference<Uri> b = new AtomicReference<>();

    public static void o(Context context) {
        b.compareAndSet(null, Uri.parse("content://" + context.getPackageName() + ".adjoe.preferences"));
    }

    /** Logs a failed preferences call. */
    public static void m(Context context, String call, Exception e) {
        Log.w("Adjoe", call + " failed", e);
    }

    static Map<String, ?> all(Context context) {
        return context.getSharedPreferences("adjoe", Context.MODE_PRIVATE).getAll();
    }

    public static int b(Context context, String key, int defValue) {
        return new d_2(all(context)).a(key, defValue);
    }

    public static long c(Context context, String key, long defValue) {
        return new d_2(all(context)).b(key, defValue);
    }

    public static String g(Context context, String key, String defValue) {
        return new d_2(all(context)).c(key, defValue);
    }

    public static boolean i(Context context, String key, boolean defValue) {
        return new d_2(all(context)).d(key, defValue);
    }

    /** Every stored value, as text. */
    public static Map<String, String> n(Context context) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : all(context).entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }

    /** Reads the given keys at once. */
    public static d_2 f(Context context, c_2... keys) {
        Map<String, Object> values = new HashMap<>();
        Map<String, ?> stored = all(context);
        for (c_2 key : keys) {
            values.put(key.key, stored.get(key.key));
        }
        return new d_2(values);
    }

    /** A key and the type it is read as. */
    public static class c_2 {

        final String key;
        final String type;

        public c_2(String key, String type) {
            this.key = key;
            this.type = type;
        }
    }

    /** Values read at once; a missing value or one of another type gives the default. */
    public static class d_2 {

        private final Map<String, ?> values;

        d_2(Map<String, ?> values) {
            this.values = values;
        }

        public int a(String key, int defValue) {
            Object value = values.get(key);
            return value instanceof Number ? ((Number) value).intValue() : defValue;
        }

        public long b(String key, long defValue) {
            Object value = values.get(key);
            return value instanceof Number ? ((Number) value).longValue() : defValue;
        }

        public String c(String key, String defValue) {
            Object value = values.get(key);
            return value != null ? String.valueOf(value) : defValue;
        }

        public boolean d(String key, boolean defValue) {
            Object value = values.get(key);
            return value instanceof Boolean ? (Boolean) value : defValue;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("adjoe", Context.MODE_PRIVATE).edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                editor.putFloat(key, ((Number) value).floatValue());
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.commit();
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
