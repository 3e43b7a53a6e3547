/*
 * Keeps download records in memory and mirrors them in RewardPrefs as JSON strings keyed
 * "DLCache_" plus the url. load fills items and itemsByKey from those entries, getItem finds one
 * by url, and updateState changes a record and writes it back under the same key. Both collections
 * hold the same objects, so an update made through the map shows in the list.
 */
package app.download.tasks;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.rewards.prefs.RewardPrefs;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class DownloadCache {
    static public DownloadCache instance;

    /**
     * After load on API 24 and up, ordered by startTime ascending; otherwise in the order the
     * preferences map returns its keys.
     */
    public List<DLManager.DownloadTask> items = new ArrayList<>();
    public Map<String, DLManager.DownloadTask> itemsByKey = new HashMap<>();

    public DLManager.DownloadTask getItem(String url) {
        String key = "DLCache_" + url;
        DLManager.DownloadTask ins = itemsByKey.get(key);
        if (ins == null) {
            // On a miss the requested key and every stored key are logged, and null is returned.
            AndroidUtil.logLong(String.format("DLCache getItem but null key:%s", key), false);

            Iterator<String> keys = itemsByKey.keySet().iterator();
            while(keys.hasNext()) {
                String k = keys.next();
                AndroidUtil.logLong(String.format("DLCache items key:%s", k), false);
            }
        }

        return ins;
    }

    public final void load() {
        Map<String, ?> keys = RewardPrefs.getInstance().prefs.getAll();
        for (String key : keys.keySet()) {
            if (key.indexOf("DLCache_") != 0) {
                continue;
            }

            String json = (String) keys.get(key);
            // Unparseable JSON is skipped. Nothing is cleared first, so a second load appends each
            // record to items again while itemsByKey keeps one per key.
            try {
                DLManager.DownloadTask temp = new Gson().fromJson(json, DLManager.DownloadTask.class);
                items.add(temp);
                itemsByKey.put(key, temp);
            } catch (JsonSyntaxException e) {
                continue;
            }
        }

        // List.sort needs API 24; older devices keep load order. Example: start times 300, 100,
        // 200 become 100, 200, 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            items.sort(new Comparator() {
                public int compare(Object src, Object target) {
                    DLManager.DownloadTask one = (DLManager.DownloadTask) src;
                    DLManager.DownloadTask two = (DLManager.DownloadTask) target;
                    long one_create = one.startTime;
                    long two_create = two.startTime;

                    if (one_create > two_create) {
                        return 1;
                    } else if (one_create < two_create) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    public DLManager.DownloadTask updateState(String url, DLManager.State state) {
        AndroidUtil.logLong("Item state:" + state.name() + " url:" + url, false);
        String key = "DLCache_" + url;
        DLManager.DownloadTask instance = itemsByKey.get(key);
        // An unknown url changes nothing and saves nothing.
        if (instance == null) {
            return null;
        }

        instance.state = state;
        // Downloaded turns def into unread but leaves a read record read; Complete sets read from
        // any value. readStateCopy follows the same rule on its own, e.g. readState read and
        // readStateCopy def give read and unread after Downloaded.
        if (state == DLManager.State.Downloaded && instance.readState == DLManager.ReadState.def) {
            instance.readState = DLManager.ReadState.unread;
        } else if (state == DLManager.State.Complete) {
            instance.readState = DLManager.ReadState.read;
        }

        if (state == DLManager.State.Downloaded && instance.readStateCopy == DLManager.ReadState.def) {
            instance.readStateCopy = DLManager.ReadState.unread;
        } else if (state == DLManager.State.Complete) {
            instance.readStateCopy = DLManager.ReadState.read;
        }


        RewardPrefs.getInstance().saveString(key, instance.toJson());
        return instance;
    }
}
