package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import ads.talrinix.sdk.BTSdkManager;
import ads.talrinix.sdk.SdkInitListener;
import app.init.ConfigRequestStarter;
import app.init.InitContext;
import app.init.InitManager;
import app.init.SdkInitializer;
import app.position.PositionManager;
import app.position2.PositionCacheManager;
import app.settings.AppSettings;
import app.timing.AppContext;
import app.web.MessageDispatcher;
import app.web.WebViewManager;

import java.lang.ref.WeakReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The ad SDK's start against the backend stand-in (Backend.start first): the SDK config is
 * requested, then the SDK init downloads its positions and end cards and loads one position.
 */
public final class Sdk {
    private Sdk() {
    }

    /**
     * The SDK's start as MainActivity runs it, with the position to load on the activity.
     */
    public static void init(int positionId, Activity activity) {
        String appKey = AppSettings.sdkConfig.appKey;
        AppContext.application = RuntimeEnvironment.getApplication();
        shadowOf(AppContext.application).grantPermissions(AppContext.REQUIRED_PERMISSIONS);
        ConnectivityManager connectivity = AppContext.application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        AppContext.config = AppSettings.sdkConfig;
        // the SDK's state as a new process has it (tests share one)
        SdkInitializer.init();
        PositionManager.InstanceHolder.instance.positionData.clear();
        PositionCacheManager.instance = null;
        app.position2.PositionManager.InstanceHolder.INSTANCE.enabled = true;
        app.position2.PositionManager.InstanceHolder.INSTANCE.isDownloading.set(false);
        WebViewManager.EcWebViewManagerHolder.INSTANCE.webViews.clear();
        WebViewManager.EcWebViewManagerHolder.INSTANCE.jsBridges.clear();
        MessageDispatcher.MessageDispatcherHolder.INSTANCE.channels.clear();
        BTSdkManager.activityRef = new WeakReference<>(activity);
        BTSdkManager.position = null;
        InitManager.initTag = appKey;
        InitManager.pendingCallback = new InitContext(activity, new SdkInitListener(positionId), appKey);
        new ConfigRequestStarter(appKey).run();
        waitFor(() -> BTSdkManager.position != null && BTSdkManager.position.config.loaded.get());
    }

    /**
     * Runs the main looper until done (background downloads and requests post their results there).
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
