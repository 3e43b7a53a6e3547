package org.melrador.downloader.activity.insta_rewards.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.tasks.CollectUnreadTask;
import app.download.tasks.MarkAllReadTask;
import app.rewards.dialog.DownloadDialog;
import app.rewards.dialog.TaskDetailDialog;
import app.rewards.dialog.DownloadTipsPopup;
import app.rewards.prefs.RewardPrefs;
import app.util2.AndroidUtil;

import com.insta.rewards.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stub.server.RewardsServer;
import testing.App;
import testing.Backend;
import testing.AppRunner;

/**
 * From the start: a download task's "get" downloads the APK with the tips bar, whose VIEW
 * opens "My Files"; a failed download stays paused; back in front, the app offers the downloaded
 * APK's install, which goes through the FileProvider, and the installed app is started.
 */
@RunWith(AppRunner.class)
public class DownloadsTest {
    private static final String RUNNER = "com.example.runner";
    private RewardsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        IRInstaller.instance = null;
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        IRInstaller.getInstance().scheduled = false;
        server.stop();
    }

    // as the task detail's "get" does: the download, then the tips bar's VIEW opens "My Files"
    private DLManager.DownloadTask download(String url, DLManager.State end) throws Exception {
        DLManager manager = DLManager.getInstance();
        manager.addDownload("pt_runner", "Runner", server.url() + "/files/icon_runner.png", url, RUNNER);
        App.idleUntil(() -> manager.cache.getItem(url) != null && manager.cache.getItem(url).state == end);
        return manager.cache.getItem(url);
    }

    // the badge count, collected as RootView and MeView do
    private int unread() throws Exception {
        DLManager manager = DLManager.getInstance();
        AtomicInteger count = new AtomicInteger(-1);
        manager.taskQueue.execute(new CollectUnreadTask(manager, tasks -> count.set(tasks.size())));
        App.idleUntil(() -> count.get() >= 0);
        return count.get();
    }

    // the tips bar's VIEW (its third child) opens "My Files"
    private DownLoadActivity openMyFiles(DownloadTipsPopup tips) throws Exception {
        ((ViewGroup) ((ViewGroup) tips.getContentView()).getChildAt(0)).getChildAt(2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), intent.getComponent().getClassName());
        return myFiles(intent);
    }

    private DownLoadActivity myFiles(Intent intent) throws Exception {
        DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        App.idleUntil(() -> activity.listView.getChildCount() > 0 && activity.items.get(0).holder != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void getOfADownloadTaskDownloadsWithTheTipsBarWhoseViewShowsMyFiles() throws Exception {
        App.tapTask(App.home().get(), "pt_runner");
        App.waitFor(() -> App.dialog(TaskDetailDialog.class) != null);
        TaskDetailDialog detail = App.dialog(TaskDetailDialog.class);
        detail.buttonText.performClick();
        App.run(25);
        assertTrue(detail.downloadTips.isShowing());
        String url = server.url() + "/files/" + RUNNER + ".apk";
        DLManager manager = DLManager.getInstance();
        App.idleUntil(() -> manager.cache.getItem(url) != null && manager.cache.getItem(url).state == DLManager.State.Downloaded);
        DLManager.DownloadTask task = manager.cache.getItem(url);
        assertTrue(task.totalSize > 0);
        assertEquals(task.totalSize, task.loadedSize);
        assertEquals(100, task.getProgress());
        assertEquals(RUNNER, AndroidUtil.getArchiveAppInfo(task.path, app).packageName);
        assertTrue(RewardPrefs.getInstance().prefs.getString("DLCache_" + url, "").contains("\"state\":\"Downloaded\""));
        assertEquals(1, unread());

        DownLoadActivity files = openMyFiles(detail.downloadTips);
        View row = files.listView.getChildAt(0);
        assertEquals("Runner", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Finish", ((TextView) row.findViewById(R.id.state)).getText().toString());
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ic_state).getVisibility());
        files.titleBar.backButton.performClick();
        assertTrue(files.isFinishing());
        // opened from the Me page, "My Files" clears the badges
        DLManager.getInstance().taskQueue.execute(new MarkAllReadTask(DLManager.getInstance()));
        assertEquals(0, unread());
    }

    @Test
    public void failedDownloadShowsPausedAndIgnoresClicks() throws Exception {
        download(server.url() + "/files/missing.bin", DLManager.State.Pause);
        ListView list = myFiles(new Intent(app, DownLoadActivity.class)).listView;
        View row = list.getChildAt(0);
        assertEquals("Paused", ((TextView) row.findViewById(R.id.state)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.ic_state).getVisibility());
        list.performItemClick(row, 0, 0);
        assertFalse(IRInstaller.getInstance().scheduled);
    }

    @Test
    public void installFromThePopupGoesThroughTheFileProviderThenStartsTheApp() throws Exception {
        ActivityController<MainActivity> main = App.home();
        String url = server.url() + "/files/" + RUNNER + ".apk";
        DLManager.DownloadTask task = download(url, DLManager.State.Downloaded);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // back in front, the app queues the unread download as the install popup
        main.pause().stop().start().resume();
        App.idleUntil(() -> App.dialog(DownloadDialog.class) != null);
        App.dialog(DownloadDialog.class).findViewById(R.id.button).performClick();

        ShadowApplication shadowApp = shadowOf(app);
        Intent[] install = new Intent[1];
        App.idleUntil(() -> {
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertEquals(Uri.parse("content://com.insta.rewards.CallPMFileProvider/external_files/Download/" + RUNNER + ".apk"), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        // the system installer is in front; another app's install first leaves the item pending
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RUNNER, IRInstaller.getInstance().receiver.pendingItem.bundle);
        // the user confirms, the package is added
        PackageInfo info = new PackageInfo();
        info.packageName = RUNNER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = RUNNER;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(RUNNER, RUNNER + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + RUNNER)));

        Intent[] started = new Intent[1];
        App.idleUntil(() -> {
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && launcher.equals(next.getComponent())) {
                started[0] = next;
            }
            return started[0] != null && task.state == DLManager.State.Complete;
        });
        // back in the app, the installer finishes the item and stops
        main.start().resume();
        App.idleUntil(() -> !IRInstaller.getInstance().scheduled);
        assertNull(IRInstaller.getInstance().receiver.pendingItem);
        assertEquals(DLManager.ReadState.read, task.readState);
    }
}
