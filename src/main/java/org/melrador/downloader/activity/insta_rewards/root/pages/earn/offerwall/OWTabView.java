/*
 * Shows a row of offer-wall filter tabs, decides which are visible from the saved ChannelRisk
 * value and the withdraw status, and tracks the selected Mode. After inflation, onFinishInflate
 * calls refreshTabs, which looks up and labels the tab views and then calls highlightTab to style
 * the selection and move the underline. A tap sets the mode and, when a callback is set, hands
 * that mode to the EarnFragment, reloads all four task groups and queues an adapter refresh. Bus
 * messages tagged HN_BTSDK re-run refreshTabs once both SDK flags are ready.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.compat.SpUtils;
import app.messaging.util.AppUtils;

import com.insta.rewards.R;

import app.rewards.tabs.earn.BonusTasksReloader;
import app.rewards.tabs.earn.EarnFragment;
import app.rewards.tabs.earn.NewerTasksReloader;
import app.rewards.tabs.earn.PrimeTasksReloader;
import app.rewards.tabs.earn.RefreshAdapterTask;
import app.rewards.tabs.earn.RiskTasksReloader;
import app.offerwall.task.OfferWallTaskManager;
import app.event.bus.EventBus;
import app.util2.AndroidUtil;
import app.strings.StringRes;

import java.util.Objects;

import org.melrador.downloader.activity.MainActivity;

public class OWTabView extends LinearLayout implements View.OnClickListener, EventBus.EventReceiver {
    public TextView allTab, newUserTab, primeTab, bonusTab, riskTab;
    public View lineView;

    public static interface TabCallback {
    }

    public static enum Mode {
        all, newer, prime, bonus, risk
    }

    public static final int defaultTabIndex = 0;
    /**
     * Set to "ready" by onMessage and never reset; messages trigger refreshTabs only once both
     * this and sdkLoadStatus are "ready".
     */
    public String sdkInitStatus = "";
    public String sdkLoadStatus = "";
    /**
     * Current selection, starting at all; refreshTabs re-applies it, so a refresh keeps the chosen
     * tab highlighted.
     */
    public Mode mode = Mode.all;
    /**
     * Must be an EarnFragment, because onClick casts it to one; when null, a tap only changes the
     * highlight.
     */
    public TabCallback callback;

    public OWTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ir_earn_ow_header, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        lineView = findViewById(R.id.line);
        // The tab views exist only after inflation, so the lookup runs here rather than in the
        // constructor; highlightTab dereferences the fields that refreshTabs fills.
        refreshTabs();
    }

    /**
     * Re-finds every tab view on each call, then picks visibility in three cases. If ChannelRisk
     * is "on" or the withdraw status is "off", only the first tab shows, labeled Game Center. If
     * ChannelRisk is empty and the status is not "off", all four tabs are hidden. Any other
     * ChannelRisk value, such as "off" with status "on", shows ALL, New user, Prime and Bonus. The
     * risk tab stays hidden in every case.
     */
    public final void refreshTabs() {
        String channelRisk = SpUtils.getDefault().getString("ChannelRisk");
        MainActivity instance = MainActivity.instance;
        // Throws NullPointerException if MainActivity has not yet set its static instance, so this
        // view must not inflate before that.
        Objects.requireNonNull(instance);
        String status = AppUtils.getWithdrawStatus(instance, "status", "off");
        String firstTabTxt = "";

        if ((channelRisk.equals("on")) || status.equals("off")) {
            firstTabTxt = "Game Center";
            allTab = (TextView) findViewById(R.id.all);
            allTab.setVisibility(View.VISIBLE);
            allTab.setText(StringRes.translate("Game Center"));
            allTab.setOnClickListener(this);
            newUserTab = (TextView) findViewById(R.id.new_user);
            newUserTab.setVisibility(View.GONE);
            newUserTab.setText(StringRes.translate("New user"));
            newUserTab.setOnClickListener(this);
            primeTab = (TextView) findViewById(R.id.prime);
            primeTab.setVisibility(View.GONE);
            primeTab.setText(StringRes.translate("Prime"));
            primeTab.setOnClickListener(this);
            bonusTab = (TextView) findViewById(R.id.bonus);
            bonusTab.setVisibility(View.GONE);
        } else {
            firstTabTxt = "GameCenter";
            if (channelRisk.equals("")) {
                allTab = (TextView) findViewById(R.id.all);
                allTab.setVisibility(View.GONE);
                allTab.setText(StringRes.translate("ALL"));
                allTab.setOnClickListener(this);
                newUserTab = (TextView) findViewById(R.id.new_user);
                newUserTab.setVisibility(View.GONE);
                newUserTab.setText(StringRes.translate("New user"));
                newUserTab.setOnClickListener(this);
                primeTab = (TextView) findViewById(R.id.prime);
                primeTab.setVisibility(View.GONE);
                primeTab.setText(StringRes.translate("Prime"));
                primeTab.setOnClickListener(this);
                bonusTab = (TextView) findViewById(R.id.bonus);
                bonusTab.setVisibility(View.GONE);
            } else {
                allTab = (TextView) findViewById(R.id.all);
                allTab.setVisibility(View.VISIBLE);
                allTab.setText(StringRes.translate("ALL"));
                allTab.setOnClickListener(this);
                newUserTab = (TextView) findViewById(R.id.new_user);
                newUserTab.setVisibility(View.VISIBLE);
                newUserTab.setText(StringRes.translate("New user"));
                newUserTab.setOnClickListener(this);
                primeTab = (TextView) findViewById(R.id.prime);
                primeTab.setVisibility(View.VISIBLE);
                primeTab.setText(StringRes.translate("Prime"));
                primeTab.setOnClickListener(this);
                bonusTab = (TextView) findViewById(R.id.bonus);
                bonusTab.setVisibility(View.VISIBLE);
            }
        }
        // Shared by all branches, each of which has already assigned bonusTab and set its
        // visibility.
        bonusTab.setText(StringRes.translate("Bonus"));
        bonusTab.setOnClickListener(this);
        riskTab = (TextView) findViewById(R.id.OWRiskControl);
        riskTab.setVisibility(View.GONE);
        // firstTabTxt is "Game Center" or "GameCenter" depending on the branch, even though this
        // tab is always hidden.
        riskTab.setText(StringRes.translate(firstTabTxt));
        riskTab.setOnClickListener(this);
        // Re-applies the stored mode so a refresh does not lose the current selection's styling.
        highlightTab(mode);
    }

    @Override
    public void onMessage(String kind, Message message) {
        // A what of 0 sets sdkInitStatus and a what of 3 sets sdkLoadStatus; the tabs refresh only
        // if the other flag is already ready. The flags are never cleared, so every later 0 or 3
        // message refreshes again. Other kinds and what values are ignored.
        int sTarget = message.what;
        if (kind.equals("HN_BTSDK")) {
            if (0 == sTarget) {
                this.sdkInitStatus = "ready";
                if (this.sdkLoadStatus.equals("ready")) {
                    this.refreshTabs();
                }
            } else if (3 == sTarget) {
                this.sdkLoadStatus = "ready";
                if (this.sdkInitStatus.equals("ready") && this.sdkLoadStatus.equals("ready")) {
                    this.refreshTabs();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == allTab) {
            setMode(Mode.all);
        } else if (view == newUserTab) {
            setMode(Mode.newer);
        } else if (view == primeTab) {
            setMode(Mode.prime);
        } else if (view == bonusTab) {
            setMode(Mode.bonus);
        } else if (view == riskTab) {
            setMode(Mode.risk);
        }

        // Only the mode is handed to the fragment. All four task groups are queried whatever tab
        // was chosen, and the adapter refresh is queued on the manager's executor after the
        // queries are issued.
        if (callback != null) {
            Mode filterMode = mode;
            EarnFragment callback0 = (EarnFragment) callback;
            callback0.filterMode = filterMode;
            OfferWallTaskManager newerManager = OfferWallTaskManager.getInstance();
            newerManager.queryTask("newuser_Insta Rewards", null, new NewerTasksReloader(callback0));
            OfferWallTaskManager primeManager = OfferWallTaskManager.getInstance();
            primeManager.queryTask("primetask_Insta Rewards", null, new PrimeTasksReloader(callback0));
            OfferWallTaskManager bonusManager = OfferWallTaskManager.getInstance();
            bonusManager.queryTask("highbonus_Insta Rewards", null, new BonusTasksReloader(callback0));
            OfferWallTaskManager riskManager = OfferWallTaskManager.getInstance();
            riskManager.queryTask("GameCenter", null, new RiskTasksReloader(callback0));
            OfferWallTaskManager refreshManager = OfferWallTaskManager.getInstance();
            refreshManager.executor.execute(new RefreshAdapterTask(callback0));
        }
    }

    public void setCallback(TabCallback callback) {
        this.callback = callback;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Only restyles the tabs; unlike a tap handled by onClick, it does not reload any tasks.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        highlightTab(mode);
    }

    /**
     * Resets all five tabs to size 16, non-bold, in the unselected colour, then sets only the
     * selected tab to size 20, bold, in the highlight colour. It needs refreshTabs to have run
     * first, since it dereferences every tab field.
     */
    public final void highlightTab(final Mode selected) {
        allTab.setTextSize(16);
        allTab.setTextColor(AndroidUtil.toOpaqueColor(0x9C9DA6));
        allTab.getPaint().setFakeBoldText(false);

        newUserTab.setTextSize(16);
        newUserTab.setTextColor(AndroidUtil.toOpaqueColor(0x9C9DA6));
        newUserTab.getPaint().setFakeBoldText(false);

        primeTab.setTextSize(16);
        primeTab.setTextColor(AndroidUtil.toOpaqueColor(0x9C9DA6));
        primeTab.getPaint().setFakeBoldText(false);

        bonusTab.setTextSize(16);
        bonusTab.setTextColor(AndroidUtil.toOpaqueColor(0x9C9DA6));
        bonusTab.getPaint().setFakeBoldText(false);

        riskTab.setTextSize(16);
        riskTab.setTextColor(AndroidUtil.toOpaqueColor(0x9C9DA6));
        riskTab.getPaint().setFakeBoldText(false);


        if (selected == Mode.all) {
            allTab.setTextSize(20);
            allTab.setTextColor(AndroidUtil.toOpaqueColor(0xAF66));
            allTab.getPaint().setFakeBoldText(true);
        } else if (selected == Mode.newer) {
            newUserTab.setTextSize(20);
            newUserTab.setTextColor(AndroidUtil.toOpaqueColor(0xAF66));
            newUserTab.getPaint().setFakeBoldText(true);
        } else if (selected == Mode.prime) {
            primeTab.setTextSize(20);
            primeTab.setTextColor(AndroidUtil.toOpaqueColor(0xAF66));
            primeTab.getPaint().setFakeBoldText(true);
        } else if (selected == Mode.bonus) {
            bonusTab.setTextSize(20);
            bonusTab.setTextColor(AndroidUtil.toOpaqueColor(0xAF66));
            bonusTab.getPaint().setFakeBoldText(true);
        } else if (selected == Mode.risk) {
            riskTab.setTextSize(20);
            riskTab.setTextColor(AndroidUtil.toOpaqueColor(0xAF66));
            riskTab.getPaint().setFakeBoldText(true);
        }

        // Move the underline below the selected tab once the layout has settled
        AndroidUtil.runDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                // Keeps the underline's current top and height and takes only its horizontal span
                // from the selected tab.
                Rect rect = new Rect(lineView.getLeft(), lineView.getTop(), lineView.getRight(), lineView.getBottom());

                if (selected == Mode.all) {
                    rect.left = allTab.getLeft();
                    rect.right = allTab.getRight();
                } else if (selected == Mode.newer) {
                    rect.left = newUserTab.getLeft();
                    rect.right = newUserTab.getRight();
                } else if (selected == Mode.prime) {
                    rect.left = primeTab.getLeft();
                    rect.right = primeTab.getRight();
                } else if (selected == Mode.bonus) {
                    rect.left = bonusTab.getLeft();
                    rect.right = bonusTab.getRight();
                } else if (selected == Mode.risk) {
                    rect.left = riskTab.getLeft();
                    rect.right = riskTab.getRight();
                }

                // A hidden or not-yet-laid-out tab has zero width, so the underline stays where it
                // is. For example, a tab spanning left 100 to right 220 with a line from top 60 to
                // bottom 64 gives a 120 by 4 box placed at margins 100 and 60.
                if (rect.width() * rect.height() <= 0) {
                    return;
                }

                // RelativeLayout params are set here, so the underline's parent in the inflated
                // layout must be a RelativeLayout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                lp.setMargins(rect.left, rect.top, 0, 0);
                lineView.setLayoutParams(lp);
            }
        }, 50);
    }

}
