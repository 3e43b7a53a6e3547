/*
 * Caches one SharedPreferences wrapper per file name, so repeated getInstance calls for a name
 * return the same object. The mode passed on the first call for a name is the one kept. Blank
 * names, such as "  ", and getDefault resolve to the file spUtils. getString returns an empty
 * string for a missing key.
 */
package app.compat;

import app.util2.AndroidUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;


import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("ApplySharedPref")
public final class SpUtils {

    public static final Map<String, SpUtils> cache = new ConcurrentHashMap<>();

    public static SpUtils getInstance(String name, int mode) {
        // Null or whitespace-only names fall back to the default file
        boolean blank = true;
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                if (!Character.isWhitespace(name.charAt(i))) {
                    blank = false;
                    break;
                }
            }
        }
        if (blank) {
            name = "spUtils";
        }
        SpUtils sp = cache.get(name);
        // Double-checked: the lock is taken only on a cache miss, and the second lookup stops two
        // threads from both creating a wrapper for the same name.
        if (sp == null) {
            synchronized (SpUtils.class) {
                sp = cache.get(name);
                if (sp == null) {
                    sp = new SpUtils(name, mode);
                    cache.put(name, sp);
                }
            }
        }
        return sp;
    }

    public SharedPreferences prefs;

    public static SpUtils getDefault() {
        return SpUtils.getInstance("", Context.MODE_PRIVATE);
    }

    public SpUtils(String text, int mode) {
        this.prefs = AndroidUtil.getApplication().getSharedPreferences(text, mode);
    }

    public String getString(String key) {
        return this.prefs.getString(key, "");
    }

}
