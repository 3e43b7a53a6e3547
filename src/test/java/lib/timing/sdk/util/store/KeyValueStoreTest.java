package lib.timing.sdk.util.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class KeyValueStoreTest {
    @Test
    public void savedValuesLoadIntoANewStoreAndItsObserversHear() {
        DbAccess db = new DbAccess();
        db.helper = new DbHelper(RuntimeEnvironment.getApplication(), "store-test.db", 1);
        db.helper.exec("CREATE TABLE IF NOT EXISTS table_core (_id INTEGER PRIMARY KEY AUTOINCREMENT,KEY VARCHAR(30),VALUE VARCHAR)");
        KeyValueStore before = new KeyValueStore();
        before.dbAccess = db;
        before.put("organic", 1);
        before.put("AppKey", "old");
        before.put("AppKey", "saved");
        before.put("uuid", "u-1");
        before.put("uuid", null);
        before.put("Config", new Object());

        KeyValueStore store = new KeyValueStore();
        store.dbAccess = db;
        store.put("AdvertisingId", "ad-1");
        List<Object> heard = new ArrayList<>();
        store.addObserver((o, arg) -> heard.add(o));
        new StoreLoadTask(store).run();

        assertEquals(Integer.valueOf(1), store.get("organic", Integer.class));
        assertEquals("saved", store.getString("AppKey"));
        assertEquals("ad-1", store.get("AdvertisingId", String.class));
        assertNull(store.get("uuid"));
        assertNull(store.get("Config"));
        assertEquals(1, heard.size());
    }
}
