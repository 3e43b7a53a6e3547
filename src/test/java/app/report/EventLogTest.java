package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.model.AppInfo;
import app.config.model.ConfigData;
import app.config.model.ConfigEndpoint;
import app.log.upload.LogUploader;
import app.log.upload.UploadTask;
import app.settings.AppSettings;
import app.timing.AppContext;
import app.timing.Scheduler;
import lib.timing.sdk.util.store.KeyValueStore;
import stub.server.RewardsServer;
import testing.App;
import testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testing.AppRunner;

/**
 * The SDK's event log against the backend stand-in: an event sent at once (MainActivity's VPN
 * check) and the buffered events that each tick of PeriodicTrackTask uploads.
 */
@RunWith(AppRunner.class)
public class EventLogTest {
    private RewardsServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        server = Backend.start();
        LogUploader.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        KeyValueStore.Holder.INSTANCE.cache.clear();
    }

    @Test
    public void theVpnCheckGoesToTheLogHostOfTheSettings() throws Exception {
        // as MainActivity reports it while no advertising id is stored
        new ReportTask(AppSettings.logHost + "/log/v2", AppSettings.appKey, AppSettings.source,
                new JSONObject().put("event", "vpn_check"), null).run();
        App.idleUntil(() -> server.requests("/log/v2") == 1);
        JSONObject body = new JSONObject(server.lastBody("/log/v2"));
        assertEquals(AppSettings.appKey, body.getString("appId"));
        JSONObject log = body.getJSONArray("logData").getJSONObject(0);
        assertEquals("vpn_check", log.getString("event"));
        assertEquals("2.0.0", log.getJSONObject("data").getString("sdk"));
    }

    @Test
    public void bufferedEventsGoOutTogetherAndStayWhenTheUploadFails() throws Exception {
        ConfigData config = new ConfigData();
        config.app = new AppInfo();
        config.app.appId = "app-1";
        config.endpoint = new ConfigEndpoint();
        config.endpoint.host = server.url();
        config.endpoint.path = "/log/v2";
        KeyValueStore.Holder.INSTANCE.put("Config", config);
        LogUploader uploader = LogUploader.getInstance();
        ReportHelper.reportError(null, "failed", "caller", "remarks");
        ReportHelper.reportAppState(1);
        App.idleUntil(() -> uploader.logs.size() == 2);

        // as each tick of PeriodicTrackTask hands it on
        Scheduler.executor.submit(new UploadTask(uploader)).get();
        assertEquals(1, server.requests("/log/v2"));
        JSONArray logs = new JSONObject(server.lastBody("/log/v2")).getJSONArray("logData");
        assertEquals(2, logs.length());
        assertTrue(logs.toString(), logs.toString().contains("\"sdk_error\"") && logs.toString().contains("\"sdk_state\""));
        assertFalse(uploader.isEnabled());

        server.stop();
        ReportHelper.reportAppState(0);
        App.idleUntil(uploader::isEnabled);
        Scheduler.executor.submit(new UploadTask(uploader)).get();
        assertEquals(1, uploader.logs.size());
        assertEquals("0", uploader.logs.get(0).getJSONObject("data").getString("remarks"));
    }
}
