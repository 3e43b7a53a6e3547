/*
 * Tracks app downloads in the shared DownloadCache, plus the listeners told of their changes.
 * getInstance builds the single manager on first call, registers it for "HN_App" events and as
 * IRInstaller's listener, and queues an unread-collection task. An "HN_App" message with what 2
 * queues that task again. DownloadTask holds each item's progress and formats its size, percent
 * and state text for the list.
 */
package org.melrador.downloader.activity.insta_rewards.download;

import android.annotation.SuppressLint;
import android.os.Message;

import app.download.tasks.CollectSecondUnreadTask;
import app.download.tasks.DownloadCache;
import app.download.tasks.DownloadFileTask;
import app.download.tasks.DownloadTipPresenter;
import app.download.tasks.NotifyItemTask;
import app.event.bus.EventBus;
import app.rewards.prefs.RewardPrefs;
import app.util2.AndroidUtil;
import app.util.concurrent.SerialExecutor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide download manager. Cache changes from addDownload run on taskQueue; each new item's
 * file is fetched on a thread of its own.
 */
public class DLManager implements IRInstaller.InstallListener, EventBus.EventReceiver {
    public static DLManager instance;
    public static DLManager getInstance() {
        // Setup runs only on the first call; later calls return the same manager without
        // registering again.
        if (instance == null) {
            instance = new DLManager();
            EventBus.getInstance().register("HN_App", instance);
            DownloadTipPresenter presenter = new DownloadTipPresenter(instance);
            CollectSecondUnreadTask collectSecondUnreadTask = new CollectSecondUnreadTask(instance, presenter);
            instance.taskQueue.execute(collectSecondUnreadTask);
            IRInstaller.getInstance().listener = instance;
        }
        return instance;
    }

    public DownloadCache cache;
    /**
     * Besides addDownload's cache changes, the activity queues its listener add, remove and
     * refresh tasks here, so they run in submission order.
     */
    public SerialExecutor taskQueue = new SerialExecutor();

    /**
     * DownLoadActivity compares these values, and only items at Downloaded (4) or above can be
     * opened.
     */
    public enum State {
        Wait(0),
        Begin(1),
        Load(2),
        Pause(3),
        Downloaded(4),
        Installed(5),
        Uninstalled(6),
        Complete(7);

        public int value;
        public int getValue() {
            return value;
        }
        State(int value) {
            this.value = value;
        }
    }

    public enum ReadState {
        def,
        unread,
        read
    }
    public static class DownloadTask {
        public DownloadTask(String title, String name, String key, String url, String bundle) {
            this.title = title;
            this.name = name;
            this.key = key;
            this.url = url;
            this.bundle = bundle;
            this.state = State.Wait;
            startTime = System.currentTimeMillis();
        }
        public String title;
        public String name;
        public String key;
        public String url;

        public String bundle;
        public long startTime;
        public ReadState readState = ReadState.def;
        /**
         * Field initializers run in order, so this starts as def, the value readState has at that
         * point.
         */
        public ReadState readStateCopy = readState;
        public State state;
        /**
         * Bytes received and expected, and the file they go to, as DownloadFileTask writes them.
         */
        public long loadedSize;
        public long totalSize;
        public String path;
        @SuppressLint("DefaultLocale")
        public String getSizeText() {
            // Sizes are in decimal megabytes: 2,500,000 of 10,000,000 bytes gives "2.5MB/10.0MB".
            // The default locale still sets the decimal separator.
            return String.format("%.1fMB/%.1fMB", 1.0d * loadedSize / 1000.0f / 1000.0f, 1.0d * totalSize / 1000.0f / 1000.0f);
        }

        public int getProgress() {
            // The percent is truncated, so 2,500,000 of 10,000,000 gives 25 and 999 of 1,000 gives
            // 99. An unknown total of 0 gives 0 instead of dividing by zero.
            return totalSize > 0 ? (int) (loadedSize * 100 / totalSize) : 0;
        }

        public String getStateText() {
            if (this.state == null) {
                return "";
            }
            // All four finished states read "Finish", and a null state reads as an empty string.
            switch (this.state) {
                case Wait:
                    return "Waiting";
                case Begin:
                    return "Connecting";
                case Load:
                    return "Loading";
                case Pause:
                    return "Paused";
                case Downloaded:
                case Installed:
                case Uninstalled:
                case Complete:
                    return "Finish";
            }
            return "";
        }

        public String toJson()
        {
            // Gson writes every non-transient field, and this JSON is what addDownload stores in
            // RewardPrefs.
            return new Gson().toJson(this);
        }

    }
    public interface ItemChangeListener {
        void onItemChanged(DownloadTask item);
    }
    public interface ItemsListener{
        void onItemsLoaded(List<DownloadTask> items);
    }
    public interface Marker {
    }

    public List<ItemChangeListener> listeners;

    public DLManager() {
        // An existing shared cache is reused; otherwise it is created and loaded from storage
        // here.
        if (DownloadCache.instance == null) {
            synchronized (DownloadCache.class) {
                DownloadCache.instance = new DownloadCache();
                DownloadCache.instance.load();
            }
        }
        cache = DownloadCache.instance;
        listeners = new ArrayList<>();
    }

    /**
     * Runs on taskQueue and deduplicates by url. For a url already in the cache, listeners are
     * only notified. Otherwise an item is created once, added to the list and map, and persisted
     * as JSON under "DLCache_" + url (e.g. "DLCache_a.apk"), and its download starts.
     */
    public void addDownload(final String title, final String name, final String key, final String url, final String bundle) {
        Runnable task =  new Runnable() {
            @Override
            public void run() {
                // The url is looked up through getItem first, then in itemsByKey under the
                // prefixed key. An item found only in the map starts no new download and is just
                // logged.
                DownloadTask cacheItem = cache.getItem(url);
                if (cacheItem == null) {
                    DownloadTask item = cache.itemsByKey.get("DLCache_" + url);
                    if (item == null) {
                        item = new DownloadTask(title, name, key, url, bundle);
                        cache.items.add(item);
                        cache.itemsByKey.put("DLCache_" + url, item);
                        RewardPrefs.getInstance().saveString("DLCache_" + url, item.toJson());
                        AndroidUtil.runInBackground(new DownloadFileTask(DLManager.this, item));
                    }
                    AndroidUtil.logLong(String.format("DLManager download %d bundle:%s url:%s", cache.items.size(), item.bundle, item.url), false);
                } else {
                    // For a url already cached, the notification is queued behind the current task
                    // rather than run inline.
                    NotifyItemTask notifyItemTask = new NotifyItemTask(DLManager.this, cacheItem);
                    taskQueue.execute(notifyItemTask);
                }
            }
        };
        taskQueue.execute(task);
    }

    @Override
    public void onMessage(String msgName, Message message) {
        if (msgName.equals("HN_App")) {
            switch (message.what) {
                // Messages with what 1 are ignored; any other value besides 2 is ignored too.
                case 1:
                {
                    break;
                }
                case 2:
                {
                    DownloadTipPresenter presenter = new DownloadTipPresenter(DLManager.this);
                    CollectSecondUnreadTask collectSecondUnreadTask = new CollectSecondUnreadTask(DLManager.this, presenter);
                    taskQueue.execute(collectSecondUnreadTask);
                    break;
                }
            }
        }
    }
}
