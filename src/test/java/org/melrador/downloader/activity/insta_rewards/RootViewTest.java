package org.melrador.downloader.activity.insta_rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.root.RootContainer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.RewardsServer;
import testing.App;
import testing.AppRunner;
import testing.Backend;

/**
 * A tab click switches the page; the back key asks the Me page (its H5 answers whether to go
 * back), on the earn tab it shows the exit toast, and a second press within 2 s exits; a screen
 * that was closed switches no more.
 */
@RunWith(AppRunner.class)
public class RootViewTest {
    private RewardsServer server;
    private final Integer[] exit = new Integer[1];

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        server.stop();
    }

    @Test
    public void onceTheAppIsClosedAndOpenedAgainATabSwitchesOnlyTheNewScreen() throws Exception {
        ActivityController<MainActivity> first = App.home();
        RootContainer closed = first.get().rewardFragment.rootView.rootContainer;
        // the status bar comes back 500 ms after the splash
        App.run(500);
        first.pause().stop().destroy();
        RootView root = App.home(App.start()).get().rewardFragment.rootView;
        root.tabBar.meTab.performClick();
        App.run(25);
        assertEquals(View.VISIBLE, root.rootContainer.meView.getVisibility());
        assertEquals(View.VISIBLE, closed.earnView.getVisibility());
    }

    @Test
    public void tabsSwitchPagesAndBackAsksTheMePageThenASecondPressExits() throws Exception {
        MainActivity activity = App.home().get();
        RootView root = activity.rewardFragment.rootView;
        RootContainer pages = root.rootContainer;
        App.waitFor(() -> pages.meView.bridge.position != null);

        root.tabBar.meTab.performClick();
        App.run(25);
        assertEquals(View.VISIBLE, pages.meView.getVisibility());
        assertEquals(View.INVISIBLE, pages.earnView.getVisibility());
        assertTrue(root.tabBar.meTab.selected);
        WebView page = pages.meView.bridge.position.webView;
        back(activity);
        App.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("wv.ad_back_req"));
        assertNull(ShadowToast.getTextOfLatestToast());

        root.tabBar.earnTab.performClick();
        App.run(25);
        assertEquals(View.VISIBLE, pages.earnView.getVisibility());
        back(activity);
        App.run(25);
        assertEquals("Click again to exit the app", ShadowToast.getTextOfLatestToast());
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        back(activity);
        App.waitFor(() -> exit[0] != null);
        assertEquals(0, (int) exit[0]);
    }

    private static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
