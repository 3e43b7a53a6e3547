/*
 * A LinearLayout that inflates the rewards root layout, links a tab bar to a container of tab
 * pages and keeps both in step with messages from the shared EventBus. The constructor selects and
 * shows the earn tab, registers this view for three signals and starts a background count of
 * download tasks. That count comes back through a listener that moves to the main thread, then
 * sets the badge on the me tab and reports the count to the me page. Tab messages switch the bar
 * and the container together, and HN_WVLifeEvent messages show or hide the invite tab bar. An
 * HN_DLManager message re-runs the count, and onDetachedFromWindow undoes the constructor's
 * registrations.
 */
package org.melrador.downloader.activity.insta_rewards;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.insta.rewards.R;

import app.rewards.home.RewardsFragment;
import app.download.tasks.CollectUnreadTask;
import app.event.bus.EventBus;
import app.util2.AndroidUtil;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.root.RootContainer;
import org.melrador.downloader.activity.insta_rewards.tabbar.InviteTabBar;
import org.melrador.downloader.activity.insta_rewards.tabbar.TabBar;

public class RootView extends LinearLayout implements TabBar.OnTabBarListener, EventBus.EventReceiver {

    public TabBar tabBar;
    public RootContainer rootContainer;
    public InviteTabBar inviteTabBar;
    /**
     * Set through setCallback. onMessage casts it to RewardsFragment, so any non-null value must
     * be that type or the cast throws ClassCastException.
     */
    public Callback callback;

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ir_root, this);

        setBackgroundColor(AndroidUtil.toColor(0xFF000088));

        tabBar = (TabBar) findViewById(R.id.view_tabbar);
        // The bar and the container both start on earn so the highlighted tab matches the visible
        // page; onMessage keeps them matched by always updating both together.
        tabBar.selectTab(IRDataMng.Tab.earn);
        tabBar.setOnTabBarListener(this);

        inviteTabBar = (InviteTabBar) findViewById(R.id.view_tabbar_invite);

        rootContainer = (RootContainer) findViewById(R.id.root_container);

        rootContainer.showTab(IRDataMng.Tab.earn);

        // onMessage matches these names with exact string equality, and onDetachedFromWindow
        // unregisters the same three names.
        EventBus.getInstance().register("HN_Tab", this);
        EventBus.getInstance().register("HN_WVLifeEvent", this);
        EventBus.getInstance().register("HN_DLManager", this);

        // Sets the first badge here; HN_DLManager messages with what 1 trigger later recounts.
        updateTabBadges();
    }

    /**
     * Queues a CollectUnreadTask on the download manager's task queue. Its listener receives the
     * task list and posts the view updates through runOnMainThread, so the update runs on the main
     * thread whichever thread delivers onItemsLoaded.
     */
    public void updateTabBadges() {
        DLManager dlManager = DLManager.getInstance();
        DLManager.ItemsListener allListener = new DLManager.ItemsListener() {
            @Override
            public void onItemsLoaded(final List<DLManager.DownloadTask> tasks) {
                // The size is read before posting so the Runnable captures only an int; an empty
                // list gives a badge of 0.
                final int size = tasks.size();
                AndroidUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                            // the download count is shown on the "me" tab
                            IRDataMng.Tab tab = IRDataMng.Tab.me;
                            // Because tab is fixed to me just above, only the meTab branch runs;
                            // the earn and shop branches are reached only if that assignment
                            // changes.
                            if (tab == IRDataMng.Tab.earn) {
                                tabBar.earnTab.updateRedPoint(size);
                            } else if (tab == IRDataMng.Tab.shop) {
                                tabBar.shopTab.updateRedPoint(size);
                            } else if (tab == IRDataMng.Tab.me) {
                                tabBar.meTab.updateRedPoint(size);
                            }
                            // Runs whichever branch was taken, so the me page always gets the same
                            // count as the badge.
                            rootContainer.meView.reportDownloadInfo(size);
                    }
                });
            }
        };
        CollectUnreadTask collectUnreadTask = new CollectUnreadTask(dlManager, allListener);
        dlManager.taskQueue.execute(collectUnreadTask);
    }

    @Override
    public void onMessage(String signal, Message msg) {
        if (signal.equals("HN_Tab")) {
            // what 3 refreshes the earn tab icons for the currency's country
            if (3 == msg.what) {
                IRDataMng.UserInfo.Currency currency = IRDataMng.INSTANCE().getCurrency();
                // A null currency becomes an empty country, which falls through to the last
                // branch, as does any country other than US or BR.
                String country = currency == null ? "" : currency.country;
                if (country.equals("US")) {
                    tabBar.earnTab.refresh(R.drawable.tabbar_earn_normal, R.drawable.tabbar_earn_select);
                } else if (country.equals("BR")) {
                    tabBar.earnTab.refresh(R.drawable.tabbar_earn_normal_brazil, R.drawable.tabbar_earn_select_brazil);
                } else {
                    tabBar.earnTab.refresh(R.drawable.tabbar_earn_normal_rupee, R.drawable.tabbar_earn_select_rupee);
                }
                // The return keeps what 3 from also being read as a tab index below.
                return;
            }

            // fromValue maps 1 to shop, 2 to me and anything else to earn; for example, what 5
            // selects earn.
            IRDataMng.Tab tab = IRDataMng.Tab.fromValue(msg.what);
            AndroidUtil.logLong("selected " + tab, false);
            tabBar.selectTab(tab);
            rootContainer.showTab(tab);

            // Only selecting earn notifies the fragment; shop and me just switch the bar and the
            // container.
            if (callback != null) {
                RewardsFragment fragment = (RewardsFragment) callback;
                if (tab == IRDataMng.Tab.earn) {
                    fragment.onEarnSelected();
                }
            }
        } else if (signal.equals("HN_WVLifeEvent")) {
            Object obj = msg.obj;
            // A message without obj is ignored; an obj of any other type makes the cast below
            // throw.
            if (obj == null) {
                return;
            }
            IRDataMng.WVLifeEvent event = (IRDataMng.WVLifeEvent) obj;
            // Only invite-page events act. Any event other than open or closed leaves the bar as
            // it is, and INVISIBLE keeps the bar's space in the layout.
            if (event.page.equals(IRDataMng.WVLifeEvent.Page_Invite)) {
                if (event.event.equals(IRDataMng.WVLifeEvent.Event_open)) {
                    inviteTabBar.setVisibility(VISIBLE);
                } else if (event.event.equals(IRDataMng.WVLifeEvent.Event_closed)) {
                    inviteTabBar.setVisibility(INVISIBLE);
                }
            }
        } else if (signal.equals("HN_DLManager")) {
            // Only what 1 triggers a recount; other HN_DLManager messages are ignored.
            if (msg.what == 1) {
                updateTabBadges();
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bus listeners registered for this view go when it leaves the window with its screen.
        EventBus.getInstance().unregister("HN_Tab", this);
        EventBus.getInstance().unregister("HN_WVLifeEvent", this);
        EventBus.getInstance().unregister("HN_DLManager", this);
    }
}
