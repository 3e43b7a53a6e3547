package lib.timing.sdk.util.store;

import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's key/value store: values live in cache; text, number and boolean values are also saved
 * in the table table_core through dbAccess. StoreLoadTask loads the saved values and then tells
 * the observers.
 */
public class KeyValueStore extends Observable {
    public static final class Holder {
        public static final KeyValueStore INSTANCE = new KeyValueStore();
    }

    public final Map<String, Object> cache = new ConcurrentHashMap<>();
    public DbAccess dbAccess;

    public Object get(String key) {
        return cache.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        Object value = cache.get(key);
        // saved values load back as text
        if (value instanceof String && (type == Integer.class || type == int.class)) {
            value = Integer.valueOf((String) value);
        } else if (value instanceof String && (type == Long.class || type == long.class)) {
            value = Long.valueOf((String) value);
        } else if (value instanceof String && (type == Boolean.class || type == boolean.class)) {
            value = Boolean.valueOf((String) value);
        }
        return (T) value;
    }

    public String getString(String key) {
        Object value = cache.get(key);
        return value == null ? null : value.toString();
    }

    public void put(String key, Object value) {
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
        if (dbAccess != null && (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)) {
            dbAccess.save(key, value == null ? null : value.toString());
        }
    }

    public void notifyLoaded() {
        setChanged();
        notifyObservers();
    }
}
