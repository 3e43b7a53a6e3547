package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import ads.talrinix.sdk.BTSdkManager;
import ads.talrinix.sdk.InitCallback2;
import ads.talrinix.sdk.SdkInitListener;
import app.compat.SpUtils;
import app.messaging.util.AppUtils;
import app.rewards.home.SdkInitCallback;
import app.settings.AppSettings;
import app.timing.AppContext;
import lib.timing.sdk.SdkConfig;
import lib.timing.sdk.util.store.KeyValueStore;
import stub.server.RewardsServer;
import testing.App;
import testing.Backend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import testing.AppRunner;

/**
 * The SDK config init from ConfigRequestStarter, set up as MainActivity's init block sets it up,
 * against the backend stand-in: the risk config's withdraw switch and ChannelRisk on success; the
 * three rejections of a config and the server down reach the InitCallback's onError.
 */
@RunWith(AppRunner.class)
public class SdkConfigInitTest {
    private RewardsServer server;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final InitCallback2 recorder = new InitCallback2() {
        @Override
        public void onProgress(int progress) {
            heard.add("progress " + progress);
        }

        @Override
        public void onError(String message) {
            heard.add("error " + message);
        }

        @Override
        public void onSuccess() {
            heard.add("success");
        }
    };

    @Before
    public void setUp() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        // granted at install, as the manifest asks; the device is online
        shadowOf(AppContext.application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = AppContext.application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
        KeyValueStore.Holder.INSTANCE.cache.clear();
        InitManager.initStates.clear();
        SdkInitializer.initSucceeded.set(false);
        SdkInitializer.initRunning.set(false);
        SdkInitCallback.configReady = false;
    }

    // what MainActivity's init block sets before it hands the app key to the pool
    private String start(InitCallback2 listener) {
        SdkConfig sdk = AppSettings.sdkConfig;
        AppContext.config = sdk;
        InitManager.initStartTime = InitTimer.initTime = System.currentTimeMillis();
        InitManager.pendingCallback = new InitContext(AppContext.application, listener, sdk.channel);
        InitManager.initStates.put(sdk.appKey, InitManager.InitState.INIT_RUNNING);
        InitManager.initTag = sdk.appKey;
        new ConfigRequestStarter(sdk.appKey).run();
        return sdk.appKey;
    }

    @Test
    public void initSucceedsAndTheRiskConfigSetsTheWithdrawSwitchAndChannelRisk() throws Exception {
        server.setWithdraw(true);
        MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
        BTSdkManager.listener = SdkInitCallback.getInstance();
        String appKey = start(new SdkInitListener(AppSettings.mePosId));
        App.idleUntil(() -> SdkInitializer.initSucceeded.get() && server.requests("/v2/risk") == 1
                && "on".equals(AppUtils.getWithdrawStatus(MainActivity.instance, "status", "off")));
        assertEquals(InitManager.InitState.INIT_SUCCESS, InitManager.initStates.get(appKey));
        assertEquals("off", SpUtils.getDefault().getString("ChannelRisk"));
    }

    @Test
    public void aRejectedConfigEndsInOnErrorWithItsReason() throws Exception {
        String[][] cases = {{RewardsServer.CONFIG_DEBARRED, "User was debarred"}, {RewardsServer.CONFIG_NO_KEY, "UUID empty"},
                {RewardsServer.CONFIG_NO_RULES, "Resource Config empty"}};
        for (String[] c : cases) {
            heard.clear();
            server.setConfigVariant(c[0]);
            String appKey = start(recorder);
            App.idleUntil(() -> heard.size() == 2);
            assertEquals(List.of("progress 1", "error " + c[1]), heard);
            assertEquals(InitManager.InitState.INIT_FAIL, InitManager.initStates.get(appKey));
        }
    }

    @Test
    public void theServerDownEndsInConfigFailTask() throws Exception {
        server.stop();
        String appKey = start(recorder);
        App.idleUntil(() -> heard.size() == 1);
        assertTrue(heard.get(0), heard.get(0).startsWith("error Init Server Error, request config failed"));
        assertEquals(InitManager.InitState.INIT_FAIL, InitManager.initStates.get(appKey));
    }
}
