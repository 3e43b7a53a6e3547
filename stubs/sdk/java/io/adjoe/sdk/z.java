// Stand-in for an Adjoe SDK internal (io.adjoe.sdk.z, a minified name), which no registry serves: an error report that is filled in, then logged and marked under "__err<category>" with its time.
package io.adjoe.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class z {

    public enum a_2 { LOW, MEDIUM, HIGH }

    private final String category;
    public String b;
    public a_2 f = a_2.LOW;
    public Throwable d_5;
    public final JSONObject e = new JSONObject();

    private z(String category) {
        this.category = category;
    }

    public static z d(String category) {
        return new z(category);
    }

    private void add(String key, Object value) {
        try {
            e.put(key, value);
        } catch (JSONException ignore) {
        }
    }

    /** Adds the time of the report. */
    public void f() {
        add("Timestamp", System.currentTimeMillis());
    }

    /** Adds the reporting thread. */
    public void c() {
        add("Thread", Thread.currentThread().getName());
    }

    /** Adds the SDK version. */
    public void a() {
        add("SDKVersion", Adjoe.getVersion());
    }

    /** Adds the app. */
    public void b(Context context) {
        add("AppID", context.getPackageName());
    }

    /** Logs the report and marks it in the preferences. */
    public void e(Context context) {
        Log.println(f == a_2.LOW ? Log.INFO : Log.WARN, "Adjoe",
                category + ": " + b + " " + e + (d_5 != null ? "\n" + Log.getStackTraceString(d_5) : ""));
        ContentValues values = new ContentValues();
        values.put("__err" + category, System.currentTimeMillis());
        try {
            SharedPreferencesProvider.o(context);
            context.getContentResolver().insert(SharedPreferencesProvider.b.get().buildUpon().appendPath("insert").build(), values);
        } catch (Exception ex) {
            SharedPreferencesProvider.m(context, "Editor#apply", ex);
        }
    }
}
