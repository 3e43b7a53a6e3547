package lib.timing.sdk.util.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the store's rows (KEY, VALUE) in the table table_core.
 */
public class DbAccess {
    public static final class Holder {
        public static final DbAccess INSTANCE = new DbAccess();
    }

    public DbHelper helper;

    public synchronized void save(String key, String value) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("table_core", "KEY = ?", new String[]{key});
        if (value != null) {
            ContentValues row = new ContentValues();
            row.put("KEY", key);
            row.put("VALUE", value);
            db.insert("table_core", null, row);
        }
    }

    public synchronized Map<String, String> readAll() {
        Map<String, String> values = new HashMap<>();
        Cursor cursor = helper.getReadableDatabase().query("table_core", new String[]{"KEY", "VALUE"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            values.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return values;
    }
}
