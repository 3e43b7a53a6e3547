package org.melrador.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.View;

import app.api.request.ApiRequests;
import app.compat.SpUtils;
import app.messaging.util.AppUtils;
import app.newuser.dialog.NewUserDialog;
import app.rewards.dialog.UsagePermissionDialog;
import app.rewards.home.RewardsFragment;

import com.insta.rewards.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.root.pages.EarnView;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import stub.server.RewardsServer;
import testing.App;
import testing.AppRunner;
import testing.Backend;

/**
 * The app's start against the backend stand-in: the home registers the user, who closes the
 * new-user popup; the user info fills the title and the banner, the task list shows; the invite
 * code on the clipboard goes with the registration; a VPN brings up the proxy notice instead;
 * without usage access the task list brings up the usage-access dialog. A config that
 * answered before the home was built still sets the title's Check In and Withdraw and the tabs, and
 * a debarred one still registers the user for the Game Center list.
 */
@RunWith(AppRunner.class)
public class MainActivityTest {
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
    public void theStartRegistersLoadsTheUserInfoAndShowsTheEarnTab() throws Exception {
        MainActivity activity = App.launch().get();
        RewardsFragment home = activity.rewardFragment;
        // the splash, then the home with the new-user popup over it
        App.waitFor(() -> home.splashView == null && home.popupFragmentRef != null
                && home.popupFragmentRef.get() != null && home.popupFragmentRef.get().getView() != null);
        assertEquals(View.VISIBLE, home.rootView.getVisibility());
        assertEquals(1, server.requests("/api/user/register/v8"));
        assertEquals(1, server.requests("/v2/config"));
        ((NewUserDialog) home.popupFragmentRef.get()).closeButton.performClick();

        EarnView earn = home.rootView.rootContainer.earnView;
        App.waitFor(() -> earn.titleView.nick.getText().length() > 0);
        String uid = ApiRequests.getInstance().userId;
        assertEquals("Guest" + uid, earn.titleView.nick.getText().toString());
        assertEquals("0", earn.titleView.balance.getText().toString());
        assertEquals("$0.00", earn.titleView.cash.getText().toString());
        assertEquals(View.GONE, earn.loadContainer.getVisibility());
        BannerView banner = earn.findViewById(R.id.banner);
        assertEquals(4, banner.getBanners().size());
        assertEquals(4, banner.pointsContainer.getChildCount());
        // the task list's rows: section titles and tasks
        App.waitFor(() -> earn.tasksFragment.adapter.getItemCount() > 5);
        assertTrue(earn.tasksFragment.taskList.getChildCount() > 0);
    }

    // the start on a fast network: the config and the risk config (withdraw on) have answered before
    // the home is built (at the first window focus)
    private EarnView homeAfterTheConfigs() throws Exception {
        App.device();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        App.waitFor(() -> !SpUtils.getDefault().getString("ChannelRisk").isEmpty()
                && "on".equals(AppUtils.getWithdrawStatus(controller.get(), "status", "off")));
        return App.home(controller.windowFocusChanged(true)).get().rewardFragment.rootView.rootContainer.earnView;
    }

    @Test
    public void theTitleShowsCheckInAndWithdrawFromAConfigThatCameBeforeTheHome() throws Exception {
        EarnView earn = homeAfterTheConfigs();
        assertTrue(earn.titleView.signButton.isShown() && earn.titleView.withdraw.isShown());
        assertTrue(earn.offerWallTab.newUserTab.isShown());
    }

    @Test
    public void aDebarredConfigBeforeTheHomeHidesCheckInAndWithdrawAndStillRegistersForTheGameCenter() throws Exception {
        server.setConfigVariant(RewardsServer.CONFIG_DEBARRED);
        EarnView earn = homeAfterTheConfigs();
        assertFalse(earn.tasksFragment.gameCenterTasks.isEmpty());
        assertFalse(earn.titleView.signButton.isShown() || earn.titleView.withdraw.isShown());
        assertEquals("Game Center", earn.offerWallTab.allTab.getText().toString());
        assertFalse(earn.offerWallTab.newUserTab.isShown());
    }

    @Test
    public void theInviteCodeOnTheClipboardGoesWithTheRegistration() throws Exception {
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "Join me! matrixInviteCode:I4F2K"));
        App.launch();
        App.waitFor(() -> server.requests("/api/user/register/v8") == 1);
        assertTrue(server.lastBody("/api/user/register/v8"), server.lastBody("/api/user/register/v8").contains("\"inviteCode\":\"I4F2K\""));
    }

    @Test
    public void aVpnBringsUpTheProxyNoticeWhoseConfirmEndsTheApp() throws Exception {
        App.device(NetworkCapabilities.TRANSPORT_VPN);
        MainActivity activity = App.start().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
        App.waitFor(() -> server.requests("/log/v2") > 0);
    }

    @Test
    public void withoutUsageAccessTheTaskListBringsUpTheUsageAccessDialogWhoseAllowOpensItsSettings() throws Exception {
        App.device();
        // no usage access: the manager reads no stats
        ShadowUsageStatsManager.reset();
        MainActivity activity = App.start().get();
        RewardsFragment home = activity.rewardFragment;
        App.waitFor(() -> home.popupFragmentRef != null && home.popupFragmentRef.get() != null
                && home.popupFragmentRef.get().getView() != null);
        ((NewUserDialog) home.popupFragmentRef.get()).closeButton.performClick();
        // once the user info is in
        App.waitFor(() -> App.dialog(UsagePermissionDialog.class) != null);
        App.dialog(UsagePermissionDialog.class).findViewById(R.id.tv_allow).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        assertEquals(6000, settings.requestCode);
    }
}
