package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import ads.talrinix.sdk.BTSdkManager;
import androidx.core.content.FileProvider;

import app.api.request.ApiRequests;
import app.apk.share.ApkStorage;
import app.api.request.ImageFileManager;
import app.compat.SpUtils;
import app.download.tasks.DownloadCache;
import app.event.bus.EventBus;
import app.events.HandlerRegistry;
import app.init.InitManager;
import app.newuser.dialog.NewUserDialog;
import app.offerwall.proc.OWRewardVideoProc;
import app.offerwall.task.OfferWallTaskManager;
import app.position.PositionManager;
import app.position2.PositionCacheManager;
import app.push.toast.PushToastManager;
import app.rewards.home.RewardsFragment;
import app.rewards.home.SdkInitCallback;
import app.rewards.jump.PageManager;
import app.rewards.prefs.RewardPrefs;
import app.timing.ActivityTracker;
import app.timing.AppContext;
import app.util2.DeviceInfo;
import app.web.MessageDispatcher;
import app.web.WebViewManager;
import lib.timing.sdk.util.store.DbAccess;
import lib.timing.sdk.util.store.DbHelper;
import lib.timing.sdk.util.store.KeyValueStore;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;
import org.melrador.downloader.activity.insta_rewards.page.PageJumper;
import org.melrador.downloader.activity.insta_rewards.root.pages.EarnView;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start as a device runs it (the backend stand-in started first, testing.Backend):
 * launch() does what the device does before and at the launcher activity's start.
 */
public final class App {
    private App() {
    }

    /**
     * The manifest's providers created (Firebase's init among them), the install-time permissions
     * granted, the device online (over the transports given); then MainActivity created, resumed,
     * focused.
     */
    public static ActivityController<MainActivity> launch(int... transports) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (int transport : transports) {
            shadowOf(online).addTransportType(transport);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /**
     * launch(), then the new user past the new-user popup (closed) on the earn tab, its user info and
     * task list loaded.
     */
    public static MainActivity home() throws Exception {
        MainActivity activity = launch().get();
        RewardsFragment home = activity.rewardFragment;
        waitFor(() -> home.splashView == null && home.popupFragmentRef != null
                && home.popupFragmentRef.get() != null && home.popupFragmentRef.get().getView() != null);
        ((NewUserDialog) home.popupFragmentRef.get()).closeButton.performClick();
        EarnView earn = home.rootView.rootContainer.earnView;
        waitFor(() -> earn.titleView.nick.getText().length() > 0 && earn.tasksFragment.adapter.getItemCount() > 0);
        return activity;
    }

    /**
     * The app's statics as a new process has them (the tests share one): AppRunner calls it before
     * Robolectric creates PsApp.
     */
    public static void newProcess() {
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
        ShareMng.instance = null;
        DLManager.instance = null;
        DownloadCache.instance = null;
        PushToastManager.instance = null;
        AppContext.application = null;
        ImageFileManager.instance = null;
        RewardsFragment.sRegisterTime = 0;
        ActivityTracker.instance = null;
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
