/*
 * Keeps the singleton registry of positions and their configs, and counts finished downloads so
 * that one listener hears once all have reported. CountingCallback is handed to each download.
 * Every result bumps the success or failure count, and when the two add up to the number of
 * configs, the listener gets true only if all succeeded. getPositionDir gives the directory that
 * zip content is unpacked into.
 */
package app.position;

import android.content.Context;

import app.config.model.AdConfig;
import app.timing.AppContext;
import app.timing.Logger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PositionManager {
    public Map<Integer, PositionImpl> positions = new ConcurrentHashMap<Integer, PositionImpl>();
    public AtomicInteger successCount = new AtomicInteger(0);
    public AtomicInteger failureCount = new AtomicInteger(0);
    public Map<Integer, AdConfig> positionData = new ConcurrentHashMap<>();
    /**
     * Set by CountingCallback's constructor from a non-null adapter; it replaces any earlier
     * listener.
     */
    public PositionCallback listener;

    public PositionManager(ListenerAdapter listenerAdapter) {
    }

    public static final class InstanceHolder {
        public static final PositionManager instance = new PositionManager(null);
    }

    public static class CountingCallback implements PositionDownloader.ResultCallback {
        public CountingCallback(ListenerAdapter listenerAdapter) {
            if (listenerAdapter != null) {
                InstanceHolder.instance.listener = listenerAdapter.listener;
            }
        }

        @Override
        public void onResult(boolean success) {
            AtomicInteger stat = success ? InstanceHolder.instance.successCount : InstanceHolder.instance.failureCount;
            PositionManager mngr = InstanceHolder.instance;
            // Lock so the count and the comparison of both counts with the size go together, and
            // only the last result sees them add up.
            synchronized (mngr) {
                stat.incrementAndGet();
                // Example with 3 configs: results true, false, true give counts 2 and 1, the sum 3
                // matches the size, and the listener gets false.
                if (mngr.successCount.get() + mngr.failureCount.get() == mngr.positionData.size() && mngr.listener != null) {
                    mngr.listener.onResult(mngr.successCount.get() == mngr.positionData.size(), 0);
                }
            }
        }
    }

    /**
     * Unzip target: <files dir>/talrinix/pos/<id>. Without an application the path starts at the
     * separator.
     */
    public String getPositionDir(int positionId) {
        Context context = AppContext.getApplication();
        StringBuilder sb = new StringBuilder();
        if(context != null) {
            sb.append(context.getFilesDir().getAbsolutePath());
        } else {
            sb.append("");
        }
        sb.append(File.separator).append("talrinix").append(File.separator).append("pos");

        sb.append(File.separator);
        sb.append(positionId);
        String path = sb.toString();
        Logger.logInfo("EndCard file dir : " + path);
        return path;
    }

    /**
     * Returns null when no config is registered for the id.
     */
    public AdConfig getPositionData(int posid) {
        return positionData.get(posid);
    }
}
