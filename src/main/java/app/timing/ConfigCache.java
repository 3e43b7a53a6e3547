/*
 * Holds one process-wide LRU cache of AdConfig values keyed by an int tag, created lazily inside
 * getInstance under a class lock. putCache uses the static cache directly, so getInstance must
 * have run first or cache is still null.
 */
package app.timing;

import android.util.LruCache;

import app.config.model.AdConfig;

/**
 * Keeps a bounded LRU cache of AdConfig entries keyed by an integer.
 */
public class ConfigCache {
    public static volatile ConfigCache instance;
    public static LruCache<Integer, AdConfig> cache;

    public static ConfigCache getInstance() {
        if (instance == null) {
            synchronized (ConfigCache.class) {
                if (cache == null) {
                    // LruCache's default size counts each entry as one, so at most 40 configs are
                    // kept before the least recently used is evicted.
                    cache = new LruCache<>(40);
                }
                if (instance == null) {
                    instance = new ConfigCache();
                }
            }
        }
        return instance;
    }


    public void putCache(int tag, AdConfig config) {
        boolean contains = cache.snapshot().containsKey(tag);
        if (contains) {
            cache.remove(tag);
        }
        cache.put(tag, config);
    }



}
