/*
 * Post-download popup that offers to install the downloaded app and shows the coins its offer wall
 * task pays. buildContent inflates the views and then takes one of two paths. It either queries
 * OfferWallTaskManager by the download's title, in which case TaskCallbackAdapter stores the
 * answer in task, or it clears task. Both paths end in a DialogUpdater on the main thread that
 * fills in the price and app views. buildContent also marks the cached download as read. The
 * install button hands the file to IRInstaller, and both the install click and show report
 * analytics events.
 */
package app.rewards.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.insta.rewards.R;

import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.download.IRInstaller;

import app.analytics.AnalyticsSdk;
import app.dialog.popup.PopupDialog;
import app.offerwall.task.OfferWallTaskManager;
import app.rewards.jump.PageManager;
import app.rewards.prefs.RewardPrefs;
import app.strings.StringRes;
import app.text.StringUtil;
import app.util2.AndroidUtil;
import app.util2.DeviceInfo;

public class DownloadDialog extends PopupDialog implements View.OnClickListener {
    public ImageView closeButton;
    public TextView titleView;
    public TextView descView;
    public View pricePanel;
    public TextView priceView;
    public View appPanel;
    public ImageView appIcon;
    public TextView appNameView;
    public View installButton;
    public TextView installTitleView;
    public ImageView coinIcon;
    public TextView installPriceView;

    /**
     * Offer wall task matched to the download, or null when none is found; it is set by
     * TaskCallbackAdapter or buildContent and read by getRewardCoins and DialogUpdater.
     */
    public OWTask task;

    @Override
    public void buildContent() {
        setContentView(R.layout.dlg_download);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        //title and description
        titleView = findViewById(R.id.title);
        titleView.setText(StringRes.translate("Download Successful"));
        descView = findViewById(R.id.desc);
        descView.setText(StringRes.translate("Install bonus coins"));
        pricePanel = findViewById(R.id.price_pan);
        priceView = findViewById(R.id.price);
        priceView.setText("+0");
        appPanel = findViewById(R.id.app_pan);
        appIcon = findViewById(R.id.app_icon);
        appNameView = findViewById(R.id.app_name);
        installButton = findViewById(R.id.button);
        installButton.setOnClickListener(this);
        installTitleView = findViewById(R.id.btn_title);
        installTitleView.setText(StringRes.translate("Install"));
        coinIcon = findViewById(R.id.btn_coin);
        installPriceView = findViewById(R.id.btn_price);
        installPriceView.setText("+0");
        // condition comes from the constructor and must be a DownloadTaskState; any other
        // PopupCondition type throws here.
        DownloadTaskState state = (DownloadTaskState) condition;
        //without a download task title don't show coin data
        if (state != null && state.download != null && !TextUtils.isEmpty(state.download.title)) {
            OfferWallTaskManager.getInstance().queryTaskByOffer(
                    state.download.title,
                    new TaskCallbackAdapter(this)
            );
        } else {
            // Without a title no task can be looked up, so the dialog shows no coin data.
            task = null;
            AndroidUtil.runOnMainThread(new DialogUpdater(this));
        }

        DLManager instance = DLManager.getInstance();
        // Here condition and its download must be non-null, as both are read without a check.
        String url = ((DownloadTaskState) condition).download.url;
        // Cache entries are keyed "DLCache_" plus the URL, the same key under which the record is
        // saved in RewardPrefs.
        DLManager.DownloadTask task = instance.cache.itemsByKey.get("DLCache_" + url);
        if (task != null) {
            // Marks the cached download as read and persists its JSON, so the stored record
            // reflects the change.
            task.readStateCopy = DLManager.ReadState.read;
            RewardPrefs.getInstance().saveString(
                    StringUtil.newBuilder("DLCache_").append(task.url).toString(),
                    task.toJson()
            );
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            dismiss();
        } else if (view == installButton) {
            PopupCondition baseCondition = condition;
            DownloadTaskState state = (DownloadTaskState) baseCondition;
            String taskTitle = state.download.title;
            // The label is "name,title" with an empty title when it is null; for example name Foo
            // with a null title gives "Foo,".
            AnalyticsSdk.reportEvent("clickInstallButton", "taskPage", state.download.url, String.format("%s,%s", state.download.name, taskTitle == null ? "" : taskTitle));
            DownloadTaskState state1 = (DownloadTaskState) condition;
            DLManager.DownloadTask task = state1.download;
            if (task != null) {
                IRInstaller installer = IRInstaller.getInstance();
                // The last argument is true only when the task's bundle is this app's own package.
                // bundle must be non-null. The downloaded file goes as the item's packageName.
                installer.addItem(task.url, task.name, task.bundle, task.url, task.path, task.bundle.equals(DeviceInfo.getAppPackageName()));
            }
        }
    }

    @Override
    public void show() {
        super.show();
        DownloadTaskState state = (DownloadTaskState) condition;
        String taskTitle = state.download.title;
        AnalyticsSdk.reportEvent("showInstallPop", "taskPage", state.download.url, String.format("%s,%s", state.download.name, taskTitle == null ? "" : taskTitle));
    }

    public DownloadDialog(Context context, PopupCondition condition, PopupHost hostHandler) {
        super(context, condition, hostHandler);
    }

    /**
     * Reward in coins. It is 0 with no task. When getExpiredSeconds is above 0, it is the coin
     * count times getPromotion, cast to int; for example 200 coins at promotion 1.5 gives 300.
     * Otherwise it is the plain coin count.
     */
    public int getRewardCoins() {
        if (this.task == null) {
            return 0;
        }

        long expiredSeconds = this.task.getExpiredSeconds();
        int reward = this.task.getCoins();
        return expiredSeconds > 0 ? (int) (this.task.getPromotion() * reward) : reward;
    }

    public static class DownloadTaskState extends PopupCondition {

        public DLManager.DownloadTask download;

        @Override
        public boolean check() {
            PageManager pageManager = PageManager.getInstance();
            PageManager.Page topPage = pageManager.getTopPage();
            if (topPage instanceof MainActivity) {
                return ((MainActivity) topPage).currentTab == IRDataMng.Tab.earn;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null) {
                if (o instanceof DownloadTaskState) {
                    DownloadTaskState other = (DownloadTaskState) o;
                    if (other.download != null && !TextUtils.isEmpty(other.download.url)) {
                        return other.download.url.equals(this.download.url);
                    }
                }
            }
            return false;
        }

        public DownloadTaskState(DLManager.DownloadTask download) {
            this.download = download;
        }
    }

}
