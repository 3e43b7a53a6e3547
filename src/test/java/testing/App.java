package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.app.usage.UsageStatsManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import ads.talrinix.sdk.BTSdkManager;
import androidx.core.content.FileProvider;

import app.api.request.ApiRequests;
import com.adtbid.sdk.AdTimingAds;
import com.ironsource.mediationsdk.IronSource;
import com.melrador.youwin.ads.AdsHandleManager;
import com.mitavio.sdk.core.InitController;
import io.adjoe.sdk.Adjoe;
import app.apk.share.ApkStorage;
import app.api.request.ImageFileManager;
import app.compat.SpUtils;
import app.download.tasks.DownloadCache;
import app.event.bus.EventBus;
import app.events.HandlerRegistry;
import app.init.InitManager;
import app.newuser.dialog.NewUserDialog;
import app.offerwall.proc.OWOfferWallProc;
import app.offerwall.proc.OWRewardVideoProc;
import app.offerwall.task.OfferWallTaskManager;
import app.offerwall.task.TaskViewHolder;
import app.rewards.list.TaskViewHolder.TaskRow;
import app.rewards.tabs.earn.EarnFragment;
import app.position.PositionManager;
import app.position2.PositionCacheManager;
import app.push.toast.PushToastManager;
import app.rewards.home.RewardsFragment;
import app.rewards.home.SdkInitCallback;
import app.rewards.jump.PageManager;
import app.rewards.prefs.RewardPrefs;
import app.timing.ActivityTracker;
import app.timing.AppContext;
import app.timing.LifecycleTracker;
import app.util2.DeviceInfo;
import app.web.MessageDispatcher;
import app.web.WebViewManager;
import lib.timing.sdk.util.store.DbAccess;
import lib.timing.sdk.util.store.DbHelper;
import lib.timing.sdk.util.store.KeyValueStore;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;
import org.melrador.downloader.activity.insta_rewards.page.PageJumper;
import org.melrador.downloader.activity.insta_rewards.root.pages.EarnView;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start as a device runs it (the backend stand-in started first, testing.Backend):
 * launch() does what the device does before and at the launcher activity's start.
 */
public final class App {
    private App() {
    }

    /**
     * The device before the app starts: the manifest's providers created (Firebase's init among
     * them), the install-time permissions granted, usage access given, online (over the
     * transports given).
     */
    public static void device(int... transports) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName()).setFirstTimeStamp(1)
                        .setLastTimeStamp(System.currentTimeMillis()).build());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (int transport : transports) {
            shadowOf(online).addTransportType(transport);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    /**
     * The launcher activity started as the device does: created, resumed, focused.
     */
    public static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    }

    public static ActivityController<MainActivity> launch() throws Exception {
        device();
        return start();
    }

    /**
     * launch(), then the new user past the new-user popup (closed) on the earn tab, its user info and
     * task list loaded.
     */
    public static ActivityController<MainActivity> home() throws Exception {
        return home(launch());
    }

    /**
     * The same from a start already made.
     */
    public static ActivityController<MainActivity> home(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        RewardsFragment home = activity.rewardFragment;
        waitFor(() -> home.splashView == null && home.popupFragmentRef != null
                && home.popupFragmentRef.get() != null && home.popupFragmentRef.get().getView() != null);
        ((NewUserDialog) home.popupFragmentRef.get()).closeButton.performClick();
        EarnView earn = home.rootView.rootContainer.earnView;
        waitFor(() -> earn.titleView.nick.getText().length() > 0);
        // the list shows every task that the task manager holds (asked on its executor), once each
        // channel has answered: a list built while the tasks come in shows a part of them first
        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        int[] held = {-1};
        waitFor(() -> {
            int shown = 0;
            for (TaskRow row : earn.tasksFragment.adapter.rows) {
                shown += row instanceof TaskViewHolder.TaskBindingData ? 1 : 0;
            }
            manager.executor.execute(() -> {
                int tasks = 0;
                for (String channel : new String[] {"newuser_Insta Rewards", "primetask_Insta Rewards", "highbonus_Insta Rewards", "GameCenter"}) {
                    tasks += manager.tasksByChannel.getOrDefault(channel, List.of()).size();
                }
                held[0] = manager.isAllChannelsReady() ? tasks : -1;
            });
            return shown > 0 && shown == held[0];
        });
        return controller;
    }

    /**
     * The user taps the earn tab's row of the task offerId (scrolled into view); false if the list
     * has no such row.
     */
    public static boolean tapTask(MainActivity activity, String offerId) {
        EarnFragment list = activity.rewardFragment.rootView.rootContainer.earnView.tasksFragment;
        for (int i = 0; i < list.adapter.rows.size(); i++) {
            TaskRow row = list.adapter.rows.get(i);
            if (row instanceof TaskViewHolder.TaskBindingData && ((TaskViewHolder.TaskBindingData) row).task.offerId.equals(offerId)) {
                list.taskList.scrollToPosition(i);
                run(50);
                list.taskList.findViewHolderForAdapterPosition(i).itemView.performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * The last dialog of that kind shown (the start's ad position shows one of its own as well).
     */
    public static <T extends Dialog> T dialog(Class<T> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i))) {
                return kind.cast(shown.get(i));
            }
        }
        return null;
    }

    /**
     * The app's statics as a new process has them (the tests share one): AppRunner calls it after
     * each test, so that the next one's PsApp starts on them. The test's background work ends first
     * (for at most five seconds), as the process's end would stop it, so that none of it writes the
     * next test's statics.
     */
    public static void newProcess() {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && appThreadBusy(); ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        EventBus.sharedInstance = null;
        HandlerRegistry.instance = null;
        HandlerRegistry.Timing.timestamp = 0;
        PageManager.instance = null;
        PageJumper.instance = null;
        DialogManager.instance = null;
        ReflectionHelpers.setStaticField(IRDataMng.class, "instance", null);
        ApiRequests.instance = null;
        DeviceInfo.requestParams = null;
        SdkInitCallback.instance = null;
        SdkInitCallback.initSuccess = false;
        SdkInitCallback.configReady = false;
        BTSdkManager.initState.set(BTSdkManager.SdkState.NA);
        BTSdkManager.initialized.set(false);
        BTSdkManager.position = null;
        InitManager.initStates.clear();
        KeyValueStore.Holder.INSTANCE.cache.clear();
        KeyValueStore.Holder.INSTANCE.dbAccess = null;
        DbAccess.Holder.INSTANCE.helper = null;
        DbHelper.instance = null;
        SpUtils.cache.clear();
        RewardPrefs.instance = null;
        OfferWallTaskManager.instance = null;
        OWRewardVideoProc.instance = null;
        OWOfferWallProc.instance = null;
        ShareMng.instance = null;
        DLManager.instance = null;
        DownloadCache.instance = null;
        PushToastManager.instance = null;
        AppContext.application = null;
        ImageFileManager.instance = null;
        RewardsFragment.sRegisterTime = 0;
        ActivityTracker.instance = null;
        // the SDK's one-second tick ends with its process (a new one starts it again)
        LifecycleTracker tick = LifecycleTracker.LifecycleHolder.instance;
        if (tick.timer != null) {
            tick.timer.cancel();
            tick.timer = null;
        }
        tick.started.set(false);
        PositionManager.InstanceHolder.instance.positionData.clear();
        PositionManager.InstanceHolder.instance.positions.clear();
        PositionCacheManager.instance = null;
        app.position2.PositionManager.InstanceHolder.INSTANCE.isDownloading.set(false);
        WebViewManager.EcWebViewManagerHolder.INSTANCE.webViews.clear();
        WebViewManager.EcWebViewManagerHolder.INSTANCE.jsBridges.clear();
        MessageDispatcher.MessageDispatcherHolder.INSTANCE.channels.clear();
        ApkStorage.instance = null;
        TaskDetailMonitor.instance = null;
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        RewardVideoState.instance = null;
        for (String adapter : new String[] {"ironSourceAds", "openMeditionAds", "adjoeAds"}) {
            ReflectionHelpers.setField(AdsHandleManager.INSTANCE, adapter, null);
        }
        // the SDK stand-ins are not initialised either
        ReflectionHelpers.setStaticField(IronSource.class, "offerwallInitialized", false);
        ReflectionHelpers.setStaticField(AdTimingAds.class, "init", false);
        ReflectionHelpers.setStaticField(Adjoe.class, "initialized", false);
        InitController.initDone.set(false);
        InitController.initRunning.set(false);
    }

    private static final String[] LIBRARIES = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.robolectric.",
            "org.junit.", "junit.", "org.apache.maven.", "android.", "androidx.", "com.android.", "libcore.", "dalvik.",
            "com.google.", "kotlin", "okhttp3.", "okio.", "com.bumptech.", "org.conscrypt.", "testing."};

    // a thread other than this one running (not waiting or sleeping) in the app's code
    private static boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                boolean library = false;
                for (String prefix : LIBRARIES) {
                    library |= name.startsWith(prefix);
                }
                if (!library) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper (background requests post their results there) until done, for at most
     * ten seconds.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            run(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs the main looper's tasks that are due, its clock kept (a timer posted later stays
     * pending), until done, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    // the main looper's tasks due within ms, real time passing for the background threads
    public static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
