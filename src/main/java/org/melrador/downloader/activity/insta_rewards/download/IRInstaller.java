/*
 * Tracks app installs that follow downloads and reports their progress back to the download
 * manager. addItem queues each new item on a serial executor, drops duplicate keys, and starts one
 * InstallerLoopTask while the scheduled flag is set. Receiver watches package-added broadcasts for
 * its pendingItem and marks it Installed. Unless PsApp's started and resumed counters are both
 * above zero, it also queues a StartItemTask. That task launches the app if its process is not
 * running, marks the item Complete, and calls onItemChanged. onItemChanged casts the listener to
 * DLManager, copies the state into its cache, queues a NotifyItemTask and posts an event.
 */
package org.melrador.downloader.activity.insta_rewards.download;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.download.tasks.InstallerLoopTask;
import app.download.tasks.NotifyItemTask;
import app.event.bus.EventBus;
import app.util2.AndroidUtil;
import app.util2.AppInstallUtil;
import app.util.concurrent.SerialExecutor;

import app.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.melrador.downloader.PsApp;

public class IRInstaller {
    /**
     * Set by getInstance, which also registers receiver on PsApp.instance when it builds an
     * instance.
     */
    public static IRInstaller instance = null;

    public Receiver receiver = new Receiver();
    /**
     * In the shown code, items and itemsByKey are written only inside addItem's task on executor,
     * so appends and the duplicate check run in queue order.
     */
    public List<Item> items = new ArrayList<>();
    public Map<String, Item> itemsByKey = new WeakHashMap<>();
    /**
     * Set when addItem starts an InstallerLoopTask, so later adds do not start another one while
     * it stays true.
     */
    public boolean scheduled;
    public SerialExecutor executor = new SerialExecutor();
    public InstallListener listener;
    public enum PState {
        Unknown,
        Rejected,
        Request,
        Permited
    }
    public PState permissionState = PState.Unknown;

    /**
     * Builds the instance and registers receiver for package-added and package-install broadcasts,
     * so Receiver can see installs without any Activity being alive.
     */
    public static IRInstaller getInstance() {
        if (instance == null) {
            synchronized (IRInstaller.class) {
                instance = new IRInstaller();
                IntentFilter installFilter = new IntentFilter();
                installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                installFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
                // These broadcasts carry a package: URI as data, and a filter without this scheme
                // would not match them.
                installFilter.addDataScheme("package");

                PsApp.instance.registerReceiver(instance.receiver, installFilter);
            }
        }
        return instance;
    }
    /**
     * In the shown code an Item starts at Wait, Receiver sets Installed, and StartItemTask sets
     * Complete. getValue gives the text used in log output.
     */
    public enum State {
        Wait("Wait"),
        Begin("Begin"),
        Installing("installing"),
        Installed("Installed"),
        Uninstalled("Uninstalled"),
        Complete("Complete");

        private String value;
        State(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public static class Item {
        public String key;
        public String label;
        public String bundle;
        public String source;
        public String packageName;
        public State state;
        public boolean autoInstall;

        public Item(String key, String label, String bundle, String source, String packageName, boolean autoInstall) {
            this.key = key;
            this.label = label;
            this.bundle = bundle;
            this.source = source;
            this.packageName = packageName;
            this.state = State.Wait;

            this.autoInstall = autoInstall;
        }
    }
    public interface InstallListener {

    }
    /**
     * Requires the listener to be a DLManager, otherwise the cast throws. It finds the download
     * task by item.key and maps Installed, Uninstalled and Complete to the matching DLManager
     * state by task url. Wait and Begin leave the cached state alone but still queue the notify
     * task and the event.
     */
    public void onItemChanged(Item item) {
        if (listener != null) {
            log("do onInstallItemChanged ", item);
            DLManager dlManager = (DLManager) listener;
            DLManager.DownloadTask task = dlManager.cache.getItem(item.key);
            if (task != null) {
                if (item.state != State.Begin) {
                    if (item.state == State.Installed) {
                        dlManager.cache.updateState(task.url, DLManager.State.Installed);
                    }else if (item.state == State.Uninstalled) {
                        dlManager.cache.updateState(task.url, DLManager.State.Uninstalled); // 卸载状态
                    }else if (item.state == State.Complete) {
                        dlManager.cache.updateState(task.url, DLManager.State.Complete);
                    }
                }
                AndroidUtil.logLong(StringUtil.newBuilder("DLManager onInstallItemChanged bundle:").append(task.bundle).append(" state:").append(task.state).toString(), false);
                // The notify task runs on DLManager's own taskQueue, and the HN_DLManager event is
                // dispatched with the value 1 right after it is queued.
                dlManager.taskQueue.execute(new NotifyItemTask(dlManager,task));
                EventBus.dispatchEvent("HN_DLManager", 1);
            }
        }
    }
    /**
     * An empty key, bundle or packageName is rejected at once on the caller's thread, while label
     * and source may be empty. The add itself runs later on executor, in order with startItem
     * tasks.
     */
    public void addItem(final String key, final String label, final String bundle, final String source, final String packageName, final boolean autoInstall) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(bundle) || TextUtils.isEmpty(packageName)) {
            AndroidUtil.logLong("IRInstaller addItem fail for params has empty one", false);
            return;
        }
        Runnable addTask = new Runnable() {
            @Override
            public void run() {
                // A repeat key is dropped even if its other fields differ, so the first item is
                // kept.
                if (itemsByKey.get(key) != null)
                    return;
                Item installItem = new Item(key, label, bundle, source, packageName, autoInstall);
                items.add(installItem);
                itemsByKey.put(key, installItem);
                log("addItem", installItem);
                IRInstaller installer = IRInstaller.this;
                if (!installer.scheduled) {
                    installer.scheduled = true;
                    AndroidUtil.runInBackground(new InstallerLoopTask(installer));
                }
            }
        };
        executor.execute(addTask);
    }

    /**
     * For tag addItem and an item in state Wait with bundle com.example.app and key k1, the
     * formatted part is " state:Wait bundle com.example.app key:k1".
     */
    public final void log(String tag, Item item) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(" state:%s bundle %s key:%s", item.state.getValue(), item.bundle, item.key));
        AndroidUtil.logLong("IRInstaller " + StringUtil.concat(TextUtils.isEmpty(tag) ? "" : tag, sb.toString()), false);
    }
    /**
     * Acts only on pendingItem. A broadcast for another package returns early and leaves
     * pendingItem set for the next broadcast.
     */
    public static class Receiver extends BroadcastReceiver {
        public Item pendingItem;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pendingItem == null)
                return;

            // For a package: URI the scheme-specific part is the package name.
            String addedPackage = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
            if (!TextUtils.equals(addedPackage, pendingItem.bundle)) {
                // The archive's own package name may differ from bundle; StartItemTask launches
                // that one.
                ApplicationInfo archiveAppInfo = AndroidUtil.getArchiveAppInfo(pendingItem.packageName, context);
                if (archiveAppInfo == null || !TextUtils.equals(addedPackage, archiveAppInfo.packageName))
                    return;
            }
            getInstance().log("Receiver", pendingItem);
            pendingItem.state = State.Installed;
            // When both PsApp counters are above zero, the item is only marked Installed: no
            // StartItemTask is queued and onItemChanged is not called from here.
            boolean started = PsApp.instance.startedCount > 0;
            boolean resumed = PsApp.instance.resumedCount > 0;
            if (started && resumed) {
                // do nothing
            } else {
                getInstance().startItem(pendingItem);
            }

            // Cleared after any match, launched or not, so further broadcasts are ignored until
            // pendingItem is set again.
            pendingItem = null;
        }
    }

    /**
     * Queued on the same executor as addItem, so it runs after any adds queued before it.
     */
    public void startItem(Item item) {
        Runnable startTask = new StartItemTask(this, item);
        executor.execute(startTask);
    }

    public static class StartItemTask implements Runnable {
        public final IRInstaller installer;
        public final IRInstaller.Item item;

        public StartItemTask(IRInstaller installer, IRInstaller.Item item) {
            this.installer = installer;
            this.item = item;
        }

        @Override
        public void run() {
            // Does nothing unless bundle is installed. Any exception thrown in these steps is
            // caught and printed.
            try {
                IRInstaller.Item startingItem = this.item;
                if (startingItem != null) {
                    if (AndroidUtil.isPackageInstalled(startingItem.bundle)) {
                        this.installer.log("startItem", this.item);
                        IRInstaller.Item installedItem = this.item;
                        String bundle = installedItem.bundle;
                        // If the archive named by the item's packageName field gives a non-empty
                        // package name, that package is launched instead of bundle.
                        ApplicationInfo archiveAppInfo = AndroidUtil.getArchiveAppInfo(installedItem.packageName, AndroidUtil.getApplication().getApplicationContext());
                        if (archiveAppInfo != null && !TextUtils.isEmpty(archiveAppInfo.packageName)) {
                            bundle = archiveAppInfo.packageName;
                        }
                        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) AndroidUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                        boolean running = false;
                        // Linear scan of running processes: a process whose name equals the
                        // package counts as running, and then launchApp is skipped.
                        int i = 0;
                        while (true) {
                            if (i >= runningAppProcesses.size()) {
                                break;
                            } else if (runningAppProcesses.get(i).processName.equals(bundle)) {
                                running = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (!running) {
                            AppInstallUtil.launchApp(bundle, false);
                        }
                        // Set even when the app was already running and not relaunched, so the
                        // download cache still moves to Complete.
                        this.item.state = IRInstaller.State.Complete;
                        this.installer.onItemChanged(this.item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
