package lib.timing.sdk.util.store;

/**
 * Loads the saved values into the store, then tells the store's observers.
 */
public class StoreLoadTask implements Runnable {
    public final KeyValueStore store;

    public StoreLoadTask(KeyValueStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        for (java.util.Map.Entry<String, String> entry : store.dbAccess.readAll().entrySet()) {
            // a value put before the load is newer than the saved one
            store.cache.putIfAbsent(entry.getKey(), entry.getValue());
        }
        store.notifyLoaded();
    }
}
