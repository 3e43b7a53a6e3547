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
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.tasks.DownloadCache;
import app.download.tasks.CollectUnreadTask;
import app.download.tasks.MarkAllReadTask;
import app.event.bus.EventBus;
import app.rewards.dialog.DownloadDialog;
import app.rewards.dialog.DownloadTipsPopup;
import app.rewards.jump.PageManager;
import app.rewards.prefs.RewardPrefs;
import app.util2.AndroidUtil;

import com.insta.rewards.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.RewardsServer;
import testing.Backend;
import testing.AppRunner;

// J19/J20. Kept out of src/test/java until PsApp, MainActivity (a PageManager page), DialogManager,
// PageManager, AnalyticsSdk, OfferWallTaskManager and OWTask build: move it there then.
@RunWith(AppRunner.class)
public class DownloadsTest {
    private static final String RUNNER = "com.example.runner";
    private RewardsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        DLManager.instance = null;
        DownloadCache.instance = null;
        IRInstaller.instance = null;
        RewardPrefs.instance = null;
        PageManager.instance = null;
        DialogManager.instance = null;
        EventBus.sharedInstance = null;
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        IRInstaller.getInstance().scheduled = false;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // as the task detail's "get" does: the download, then the tips bar's VIEW opens "My Files"
    private DLManager.DownloadTask download(String url, DLManager.State end) throws Exception {
        DLManager manager = DLManager.getInstance();
        manager.addDownload("pt_runner", "Runner", server.url() + "/files/icon_runner.png", url, RUNNER);
        waitFor(() -> manager.cache.getItem(url) != null && manager.cache.getItem(url).state == end);
        return manager.cache.getItem(url);
    }

    // the badge count, collected as RootView and MeView do
    private int unread() throws Exception {
        DLManager manager = DLManager.getInstance();
        AtomicInteger count = new AtomicInteger(-1);
        manager.taskQueue.execute(new CollectUnreadTask(manager, tasks -> count.set(tasks.size())));
        waitFor(() -> count.get() >= 0);
        return count.get();
    }

    private DownLoadActivity openMyFiles() throws Exception {
        View anchor = Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.content);
        DownloadTipsPopup tips = new DownloadTipsPopup(anchor.getContext(), 36, true);
        tips.showAsDropDown(anchor);
        // VIEW, the bar's third child
        ((ViewGroup) ((ViewGroup) tips.getContentView()).getChildAt(0)).getChildAt(2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), intent.getComponent().getClassName());
        DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> activity.listView.getChildCount() > 0 && activity.items.get(0).holder != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void downloadLandsInTheCacheWithProgressAndShowsInMyFiles() throws Exception {
        String url = server.url() + "/files/" + RUNNER + ".apk";
        DLManager.DownloadTask task = download(url, DLManager.State.Downloaded);
        assertTrue(task.totalSize > 0);
        assertEquals(task.totalSize, task.loadedSize);
        assertEquals(100, task.getProgress());
        assertEquals(RUNNER, AndroidUtil.getArchiveAppInfo(task.path, app).packageName);
        assertTrue(RewardPrefs.getInstance().prefs.getString("DLCache_" + url, "").contains("\"state\":\"Downloaded\""));
        assertEquals(1, unread());

        DownLoadActivity files = openMyFiles();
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
        ListView list = openMyFiles().listView;
        View row = list.getChildAt(0);
        assertEquals("Paused", ((TextView) row.findViewById(R.id.state)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.ic_state).getVisibility());
        list.performItemClick(row, 0, 0);
        assertFalse(IRInstaller.getInstance().scheduled);
    }

    @Test
    public void installFromThePopupGoesThroughTheFileProviderThenStartsTheApp() throws Exception {
        String url = server.url() + "/files/" + RUNNER + ".apk";
        DLManager.DownloadTask task = download(url, DLManager.State.Downloaded);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // InstallTask sends the install intent on API 30 and below only
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the popup queue, once the user info, the tasks and the share info are in; back in
        // front, the app queues the unread download as the install popup
        DialogManager.getManager();
        EventBus.dispatchEvent("HN_UserInfo", 2);
        EventBus.dispatchEvent("HN_OWTaskMng", 4);
        EventBus.dispatchEvent("HN_ShareMng", 1);
        main.pause().stop().start().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();

        ShadowApplication shadowApp = shadowOf(app);
        Intent[] install = new Intent[1];
        waitFor(() -> {
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertEquals(Uri.parse("content://com.insta.rewards.CallPMFileProvider/external_files/Download/" + RUNNER + ".apk"), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        // the system installer is in front, the user confirms, the package is added
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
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
        waitFor(() -> {
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && launcher.equals(next.getComponent())) {
                started[0] = next;
            }
            return started[0] != null && task.state == DLManager.State.Complete;
        });
        // back in the app, the installer finishes the item and stops
        main.start().resume();
        waitFor(() -> !IRInstaller.getInstance().scheduled);
        assertNull(IRInstaller.getInstance().receiver.pendingItem);
        assertEquals(DLManager.ReadState.read, task.readState);
    }
}
