package org.melrador.downloader.activity.insta_rewards.tabbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.api.request.ApiRequests;
import app.event.bus.EventBus;
import app.timing.AppContext;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.permissions.PermissionActivity;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.RewardsServer;
import testing.Backend;
import testing.AppRunner;

/** The invite tab bar's shares through ShareMng, with the configs from the backend stand-in. */
@RunWith(AppRunner.class)
public class InviteTabBarTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private RewardsServer server;
    private Activity host;
    private InviteTabBar bar;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.application = app;
        server = Backend.start();
        ApiRequests.instance = null;
        ShareMng.instance = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new InviteTabBar(host, null);
        host.setContentView(bar);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        server.stop();
        ApiRequests.instance = null;
        ShareMng.instance = null;
        PermissionActivity.callback = null;
        // FileProvider caches its roots statically, and each test has its own storage folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    // a registered user, then ShareMng's first use loads the configs; waits for HN_ShareMng 1
    static String loadInviteConfigs(RewardsServer server) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/user/register/v8").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"sid\":\"share-test\"}".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject user = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        ApiRequests.getInstance().userId = user.getString("uid");
        ApiRequests.getInstance().token = user.getString("token");

        int[] loaded = {0};
        EventBus.EventReceiver receiver = (name, msg) -> loaded[0] = msg.what;
        EventBus.getInstance().register("HN_ShareMng", receiver);
        ShareMng.getInstance();
        for (int i = 0; i < 100 && loaded[0] != 1; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, loaded[0]);
        return ShareMng.getInstance().getShare(ShareMng.Scene.def).downloadUrl;
    }

    private Intent click(InviteTabItem tab) {
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    // "more" below API 29: the storage permission through the trampoline, answered with grant
    private void answerStoragePrompt(int grant) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        shadowOf(app).denyPermissions(STORAGE);
        Intent prompt = click(bar.moreTab);
        assertArrayEquals(STORAGE, prompt.getStringArrayExtra("KEY_INPUT_PERMISSIONS"));
        PermissionActivity trampoline = Robolectric.buildActivity(PermissionActivity.class, prompt).create().get();
        assertArrayEquals(STORAGE, shadowOf(trampoline).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).clearNextStartedActivities();
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        trampoline.onRequestPermissionsResult(1, STORAGE, new int[] {grant});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void moreSharesTheApkOnceStorageIsGranted() throws Exception {
        String link = loadInviteConfigs(server);
        assertTrue(link, link.startsWith(server.url() + "/files/invite.html?code="));
        answerStoragePrompt(PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2000, chooser.requestCode);
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", sent.getType());
        assertEquals(link, sent.getStringExtra(Intent.EXTRA_TEXT));
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/" + app.getPackageName() + ".apk");
        assertEquals(Uri.parse("content://com.insta.rewards.CallPMFileProvider/external/Download/" + apk.getName()),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aShareTappedBeforeLoginStillGetsTheConfigsAfterIt() throws Exception {
        bar.moreTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadInviteConfigs(server).startsWith(server.url() + "/files/invite.html?code="));
    }

    @Test
    public void moreSendsNothingWhenStorageIsRefused() {
        answerStoragePrompt(PackageManager.PERMISSION_DENIED);

        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals("Storage permission is required to share", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreSharesAtOnceFromApi29WhereStorageTakesNoPermission() {
        shadowOf(app).denyPermissions(STORAGE);

        bar.moreTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2000, chooser.requestCode);
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.insta.rewards.CallPMFileProvider/external_files/Download/" + app.getPackageName() + ".apk"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
