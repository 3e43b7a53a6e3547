/*
 * Process-wide cache of ad position and end-card configuration, shared by the config refresh code.
 * Positions are indexed both by unitId and by height (the positionsByKey map), end cards by
 * priority, and unit ids by click URL. The pending and removed lists hold the last refresh's
 * updated and removed positions. Cached files on disk are named after a position's name and are
 * deleted only when no other cached position shares its height.
 */
package app.position2;

import app.config.model.AdConfig;
import app.config.model.ConfigRule;
import app.position.PositionManager;
import app.timing.AppContext;
import app.timing.Logger;
import app.storage.FileCache;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PositionCacheManager {
    public static final String logTag = "b";
    public static PositionCacheManager instance;
    public Map<Integer, AdConfig> positions = new ConcurrentHashMap<>();
    public Map<Integer, ConfigRule> endcards = new ConcurrentHashMap<>();
    public Map<Integer, AdConfig> positionsByKey = new ConcurrentHashMap<>();
    public SyncList<AdConfig> pendingPositions = new SyncList<>();
    public SyncList<AdConfig> removedPositions = new SyncList<>();
    public Map<String, Integer> posIdsByKey = new ConcurrentHashMap<>();

    /**
     * Lazily creates the single instance; synchronizing on the class keeps two concurrent first
     * calls from creating two instances.
     */
    public static synchronized PositionCacheManager getInstance() {
        if (instance == null) {
            instance = new PositionCacheManager();
        }
        return instance;
    }

    public void addCachedPos(int posId) {
        String format;
        String tag;
        AdConfig position = this.positions.get(posId);
        // An id unknown to positions only logs a failure, and the pending list is left unchanged.
        if (position == null) {
            String str = logTag;
            format = String.format("addCachedPos %d failed", Integer.valueOf(posId));
            tag = str;
        } else {
            Logger.logInfoWithTag(logTag, String.format("addCachedPos %d start", Integer.valueOf(posId)));
            SyncList<AdConfig> pending = this.pendingPositions;
            // move the position to the end of the pending list
            synchronized (pending.items) {
                // Only the first equal entry is removed before the position is appended again, so
                // a position that is already pending is moved to the tail rather than duplicated.
                for (Object item : pending.items) {
                    if (item.equals(position)) {
                        pending.items.remove(item);
                        break;
                    }
                }
                pending.items.add(position);
            }
            tag = logTag;
            format = String.format("addCachedPos %d end", Integer.valueOf(posId));
        }
        Logger.logInfoWithTag(tag, format);
    }

    public final void deleteCachedFiles(AdConfig position) {
        Iterator<AdConfig> it = this.positions.values().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AdConfig pos = it.next();
            // Files are shared by positions of equal height, so any other cached unit with the
            // same height keeps them; the position itself is passed over by the unitId check.
            // Example: with units 1 and 2 both at height 5, deleting unit 1 returns here on unit
            // 2.
            if (pos.unitId != position.unitId && pos.height == position.height) {
                return;
            }
        }
        FileCache.delete(AppContext.getApplication(), position.name, null);
        FileCache.delete(AppContext.getApplication(), position.name, "-header");
    }

    public void putPosition(AdConfig pos) {
        // Registers the position both in the global position manager's data and in this cache,
        // keyed by unitId.
        PositionManager.InstanceHolder.instance.positionData.put(pos.unitId, pos);
        this.positions.put(pos.unitId, pos);
    }

    public Integer getPosId(String key) {
        // Unknown keys yield 0 rather than null.
        if (!this.posIdsByKey.containsKey(key)) {
            return 0;
        }
        return this.posIdsByKey.get(key);
    }
}
