/*
 * Shows the "My Files" list of downloads and opens finished ones. onCreate registers the activity
 * with DLManager through its task queue. After 300 ms it clears the rows and queues
 * RefreshItemsTask, whose callback refills them. onItemChanged pushes progress to the bound row
 * with the same url, and onDestroy unregisters. A click on a finished item launches the installed
 * app or hands the file to IRInstaller.
 */
package org.melrador.downloader.activity.insta_rewards.download;

import app.analytics.AnalyticsSdk;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.download.tasks.AddObserverTask;
import app.download.tasks.DownloadActivityCallback;
import app.download.tasks.RefreshItemsTask;
import app.download.tasks.RemoveObserverTask;
import app.util2.AndroidUtil;
import app.util2.AppInstallUtil;
import app.util2.DeviceInfo;


import com.insta.rewards.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.melrador.downloader.ui.BaseActivity;
import org.melrador.downloader.ui.views.TitleBar;

public class DownLoadActivity extends BaseActivity implements DLManager.ItemChangeListener, AdapterView.OnItemClickListener {

    public TitleBar titleBar;
    public ListView listView;
    public DLAdapter adapter;

    public List<DLAdapter.DownloadItem> items = new ArrayList<>();
    /**
     * Entries are keyed by url, and a WeakHashMap drops an entry once nothing else holds its key
     * string.
     */
    public Map<String, DLAdapter.DownloadItem> itemMap = new WeakHashMap<>();

    @Override
    public void onItemChanged(DLManager.DownloadTask item) {
        // Changes that arrive after the activity is destroyed are dropped.
        if (isDestroyed()) return;
        AndroidUtil.logLong("onItemChanged  " + item.getStateText() + " : " + item.url, false);
        // Rows are found by url. Unknown or not-yet-bound rows are skipped.
        DLAdapter.DownloadItem viewItem = itemMap.get(item.url);
        if (viewItem == null) {
            return;
        }
        if (viewItem.holder == null) {
            return;
        }
        viewItem.update(listView, item.getStateText(), item.getSizeText(), item.getProgress(), item.state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);

        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle("My Files");
        titleBar.setCallback(new TitleBar.BackClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        listView = (ListView)findViewById(R.id.list_view);
        adapter = new DLAdapter(this, R.layout.ui_download_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        DLManager manager = DLManager.getInstance();
        // The contains check runs on the calling thread, while the add itself runs later on the
        // manager's queue.
        if (!manager.listeners.contains(this)) {
            AddObserverTask addObserverTask = new AddObserverTask(manager, this);
            manager.taskQueue.execute(addObserverTask);
        }
        AndroidUtil.runDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                // Both collections are emptied before each refresh, so the refill does not
                // duplicate rows.
                items.clear();
                itemMap.clear();
                DLManager dlManager = DLManager.getInstance();
                DownloadActivityCallback callback = new DownloadActivityCallback(DownLoadActivity.this);
                RefreshItemsTask refreshItemsTask = new RefreshItemsTask(dlManager, callback);
                dlManager.taskQueue.execute(refreshItemsTask);
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLManager manager = DLManager.getInstance();
        if (manager.listeners.contains(this)) {
            RemoveObserverTask removeObserverTask = new RemoveObserverTask(manager, this);
            manager.taskQueue.execute(removeObserverTask);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DLAdapter.DownloadItem item = items.get(position);
        // The cache lookup uses the row's key; a row with no cached task does nothing.
        final DLManager.DownloadTask task = DLManager.getInstance().cache.getItem(item.key);
        if (task == null) return;
        // Only Downloaded, Installed, Uninstalled and Complete, with values 4 to 7, go on to open.
        if (task.state.getValue() < DLManager.State.Downloaded.getValue()) {
            return;
        }
        String bundle = task.bundle;
        // A non-empty package name read from the downloaded archive replaces the stored bundle.
        ApplicationInfo info = AndroidUtil.getArchiveAppInfo(task.path, this.getApplicationContext());
        if (info != null && !TextUtils.isEmpty(info.packageName)) {
            bundle = info.packageName;
        }
        AnalyticsSdk.reportEvent("clickDownloadFiles", "myfilesPage",
                null,
                String.format("%s,%s,%s,%s", task.bundle, task.name, task.url, task.getStateText())
        );
        boolean hasPermission = AppInstallUtil.canInstallPackages(this);
        // Without install permission, IRInstaller's permission state is reset to Unknown before
        // the install path below.
        if (!hasPermission) {
            IRInstaller.getInstance().permissionState = IRInstaller.PState.Unknown;
        }
        boolean innerAppInstalled = true;
        // getPackageInfo throws when the package is not installed, which marks it as not
        // installed.
        try {
            getPackageManager().getPackageInfo(bundle, 0);
        } catch (Exception e) {
            innerAppInstalled = false;
        }
        // An installed package other than this app is launched. Otherwise the file goes to
        // IRInstaller, whose last argument is true when the package is this app's own.
        if (innerAppInstalled && !bundle.equals(DeviceInfo.getAppPackageName())) {
            AppInstallUtil.launchApp(bundle, false);
        } else {
            IRInstaller.getInstance().addItem(task.url, task.name, bundle, task.url, task.path, bundle.equals(DeviceInfo.getAppPackageName()));
        }
    }

    static public void launch() {
        Intent intent = new Intent(AndroidUtil.getApplication(),  DownLoadActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AndroidUtil.getApplication().startActivity(intent);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }

}
