package org.melrador.downloader.activity.insta_rewards.tabbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import app.api.request.ApiRequests;
import app.timing.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.RewardsServer;
import testing.Backend;
import testing.AppRunner;

/**
 * The WhatsApp and SMS shares. Both log af_share through the real AppsFlyer library, whose event
 * path loads a class naming its optional LVL library (not on the class path); HotSpot's verifier
 * rejects that class where ART would not, hence the surefire argLine
 * -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote.
 */
@RunWith(AppRunner.class)
public class InviteWhatsAppSmsTest {
    private RewardsServer server;
    private Activity host;
    private InviteTabBar bar;

    @Before
    public void setUp() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        server = Backend.start();
        ApiRequests.instance = null;
        ShareMng.instance = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new InviteTabBar(host, null);
        host.setContentView(bar);
    }

    @After
    public void tearDown() {
        server.stop();
        ApiRequests.instance = null;
        ShareMng.instance = null;
    }

    private Intent click(InviteTabItem tab) {
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void whatsAppSendsTheConfiguredLinkToWhatsApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        String link = InviteTabBarTest.loadInviteConfigs(server);

        Intent sent = click(bar.whatsAppTab);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(link, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void smsOpensSmstoWithTheLink() throws Exception {
        String link = InviteTabBarTest.loadInviteConfigs(server);

        Intent sent = click(bar.smsTab);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(Uri.parse("smsto:"), sent.getData());
        assertEquals(link, sent.getStringExtra("sms_body"));
    }
}
