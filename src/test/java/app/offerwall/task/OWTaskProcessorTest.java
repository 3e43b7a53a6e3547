package app.offerwall.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.util.Base64;

import app.event.bus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

import stub.server.RewardsServer;
import testing.App;
import testing.AppRunner;
import testing.Backend;

/**
 * From the start: a task's tap on the earn list, or a push's task page for the tasks the list
 * does not show, reaches the target of the task's type.
 */
@RunWith(AppRunner.class)
public class OWTaskProcessorTest implements EventBus.EventReceiver {
    private RewardsServer server;
    private MainActivity activity;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Override
    public void onMessage(String name, Message msg) {
        seen.add(name + " " + msg.what);
    }

    @Test
    public void eachTaskTypeReachesItsTarget() throws Exception {
        activity = App.home().get();
        EventBus.getInstance().register("HN_Tab", this);
        EventBus.getInstance().register("HN_Me", this);

        // bind mobile: the bind popup
        assertTrue(App.tapTask(activity, "nu_bind"));
        App.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("BindMobileFrag") != null);
        // interactive: the game page, which the user may close
        assertTrue(App.tapTask(activity, "nu_draw"));
        Intent game = started();
        assertEquals("nu_draw", game.getStringExtra("offerId"));
        assertTrue(game.getBooleanExtra("closable", false));

        // sign-in and login: the offer page
        openTaskPage("fx_daily");
        Intent signIn = started();
        assertEquals("fx_daily", signIn.getStringExtra("offerId"));
        assertFalse(signIn.getBooleanExtra("closable", true));
        openTaskPage("fx_login3");
        assertEquals("fx_login3", started().getStringExtra("offerId"));
        // withdraw, and an invite not done yet: the Me tab and its entry
        openTaskPage("fx_withdraw");
        App.waitFor(() -> seen.size() == 2);
        openTaskPage("rc_invite1");
        App.waitFor(() -> seen.size() == 4);
        assertEquals(List.of("HN_Tab 2", "HN_Me 3", "HN_Tab 2", "HN_Me 5"), seen);
    }

    // a push whose tap opens the task page of offerId, as the notification hands it to the activity
    private void openTaskPage(String offerId) {
        String json = "{\"msgId\":\"m-" + offerId + "\",\"jsonData\":{\"IR_type\":3,\"IR_data\":{\"page\":\"task_detail\",\"offerId\":\""
                + offerId + "\"}}}";
        Intent push = new Intent().putExtra("msgId", "m-" + offerId).putExtra("customizeData",
                Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        activity.onNewIntent(push);
    }

    private Intent started() {
        Intent[] next = new Intent[1];
        App.waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(OWWebActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
