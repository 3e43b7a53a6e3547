package org.melrador.downloader.activity.insta_rewards.root.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.api.request.ImageFileManager;

import com.insta.rewards.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.BTWebActivity;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.HornView;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.TitleView;

import stub.server.RewardsServer;
import testing.App;
import testing.AppRunner;
import testing.Backend;

/**
 * On the earn tab: the title's withdraw opens the Me page's withdraw page; the banner moves
 * on by itself and a click opens the selected banner's page, and an image that cannot load is
 * reported once, with its error; the horn rotates the notices.
 */
@RunWith(AppRunner.class)
public class EarnViewTest {
    private RewardsServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withdrawOpensTheMePagesWithdrawPage() throws Exception {
        MainActivity activity = App.home().get();
        MeView me = activity.rewardFragment.rootView.rootContainer.meView;
        TitleView title = activity.rewardFragment.rootView.rootContainer.earnView.titleView;
        App.waitFor(() -> me.bridge.position != null);
        assertTrue(title.withdraw.isShown());
        title.withdraw.performClick();
        WebView page = me.bridge.position.webView;
        App.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("wv.ad_open_page"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("withdraw"));
        assertEquals(View.VISIBLE, me.getVisibility());
    }

    @Test
    public void theBannerMovesOnByItselfAndAClickOpensTheSelectedBannersPage() throws Exception {
        MainActivity activity = App.home().get();
        BannerView banner = activity.findViewById(R.id.banner);
        assertEquals(0, banner.pager.getCurrentItem());
        App.waitFor(() -> banner.pager.getCurrentItem() == 1);
        assertEquals(1, banner.selectedDot);
        banner.pager.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BTWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(server.url() + "/files/event.html?detail=http%3A%2F%2F127.0.0.1"));
    }

    @Test
    public void aBannerImageThatCannotLoadIsReportedOnceWithItsError() {
        List<String> errors = new CopyOnWriteArrayList<>();
        ImageFileManager.getInstance().loadImage("no-banner", (path, error) -> errors.add(String.valueOf(error)));
        App.waitFor(() -> !errors.isEmpty());
        App.run(500);
        assertEquals(1, errors.size());
        assertNotEquals("null", errors.get(0));
    }

    @Test
    public void theHornRotatesTheNotices() throws Exception {
        for (String device : new String[] {"device-1", "device-2"}) {
            JSONObject user = Backend.post(server, "/api/user/register/v8", new JSONObject().put("sid", device), null);
            Backend.post(server, "/api/new/task/integral/newUserPop/v8", new JSONObject().put("uid", user.getString("uid")), user.getString("token"));
        }
        MainActivity activity = App.home().get();
        HornView horn = activity.findViewById(R.id.horn);
        App.waitFor(() -> horn.items.size() == 2 && horn.itemDown.getData() == horn.items.get(0));
        String first = horn.itemDown.contentView.getText().toString();
        App.waitFor(() -> horn.itemDown.getData() == horn.items.get(1));
        assertNotEquals(first, horn.itemDown.contentView.getText().toString());
        assertTrue(first + horn.itemDown.contentView.getText(), first.contains("Guest") && first.contains("+1000 coins"));
    }
}
