/*
 * Shows the details of one OWTask in a full-screen, bottom-gravity dialog and turns its action
 * button into the next step for that task. onCreate looks up the views, binds them through
 * bindTask and subscribes to "HN_OWTaskMng" so later bus messages can rebind. show() and dismiss()
 * add and remove the offer on the shared TaskDetailMonitor worker; dismiss() also leaves
 * PageManager and unsubscribes. Getting or resuming a task goes through handleAction, which opens
 * a browser, starts an in-app download with a DownloadTipsPopup, or opens the store listing. A
 * finished task instead requests its reward through a TaskRewardCallback.
 */
package app.rewards.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import lib.timing.sdk.util.store.KeyValueStore;
import app.config.model.ConfigData;
import app.analytics.AnalyticsSdk;
import app.messaging.util.AppUtils;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.insta.rewards.R;

import app.api.request.ApiRequests;
import app.api.request.MonitorAddTask;
import app.api.request.MonitorRemoveTask;
import app.endcard.RoundedBackground;
import app.endcard.ShadowRunnable;
import app.event.bus.EventBus;
import app.offerwall.task.HeaderIconPicker;
import app.rewards.jump.PageManager;
import app.strings.StringRes;
import app.util2.AndroidUtil;
import app.util2.WeakHandler;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;
import org.melrador.downloader.activity.tracker.TrkManager;

public class TaskDetailDialog extends Dialog implements View.OnClickListener, EventBus.EventReceiver, PageManager.Page {
    /**
     * show(), dismiss(), bindTask() and handleAction() dereference this without a check, so it
     * must be set before the dialog is shown; only onClick tests it for null.
     */
    public OWTask task;
    public View buttonContainer;
    public TextView buttonText;
    public TextView titleText;
    public TextView descText;
    public TextView detailText;
    public RoundedBackground glowEffect;
    public ImageView appIcon;
    public TextView userCountText;
    public ImageView tagIcon;
    public BannerView bannerView;
    /**
     * Filled in onCreate from four avatar views in a fixed order. bindTask pairs each view with
     * avatarResIds by list position, so that list needs at least as many entries as this one.
     */
    public List<ImageView> avatarViews = new ArrayList<>();
    public List<IRDataMng.Banner> banners = new ArrayList<>();
    /**
     * Picked on the first bind and kept, so later rebinds from bus messages reuse the same
     * avatars.
     */
    public List<Integer> avatarResIds;
    /**
     * 60% of the display height, truncated by the int cast; for example, a 2000px display gives
     * 1200.
     */
    public int maxHeight = 0;
    /**
     * Remembered so each bindTask can remove the previous layout listener before adding a new one;
     * otherwise every rebind would leave one more listener repainting the button.
     */
    private ViewTreeObserver.OnGlobalLayoutListener buttonLayoutListener;

    public TaskDetailDialog(Context context, OWTask task) {
        super(context, R.style.TransDialog);
        this.task = task;
        // The context must resolve to an Activity, because its window manager is read right away
        // to derive maxHeight.
        Activity activity = AndroidUtil.findActivity(context);
        Display d = activity.getWindowManager().getDefaultDisplay();//为获取屏幕宽、高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        AndroidUtil.logLong("OWTaskDetailPop:height" + d.getHeight(), false);
        maxHeight = (int) (0.6 * d.getHeight());
        AndroidUtil.logLong("OWTaskDetailPop:0.6height" + maxHeight, false);
        // From Lollipop on, the window is laid out behind a transparent status bar with stable
        // layout flags, and from API 28 it may also extend into short-edge display cutouts. Older
        // versions fall back to the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            final int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // 刘海
            if (Build.VERSION.SDK_INT >= 28) {
                attributes.layoutInDisplayCutoutMode
                        = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(attributes);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void dismiss() {
        // The monitor singleton is created lazily both here and in show(), so neither call depends
        // on the other having run first.
        if (TaskDetailMonitor.instance == null) {
            TaskDetailMonitor.instance = new TaskDetailMonitor();
        }
        TaskDetailMonitor trackingMng = TaskDetailMonitor.instance;
        // The removal is queued on the monitor's worker and keys only on offerId. show(), by
        // contrast, adds the task only when both offerId and bundleId are non-empty.
        trackingMng.worker.execute(new MonitorRemoveTask(trackingMng, task.offerId));
        super.dismiss();
        PageManager.getInstance().removePage(this);
        // Unsubscribing here stops onMessage rebinds once the dialog is gone.
        EventBus.getInstance().unregister("HN_OWTaskMng", this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_top ||
                view.getId() == R.id.iv_pop_close) {
            dismiss();
            return;
        }

        // The button's meaning follows the task state at tap time; a state other than get, going
        // or done does nothing.
        if (view.getId() == buttonText.getId()) {
            if (task != null) {
                // Offer id, app name, tracking URL and landing page, joined with commas and sent
                // as the analytics detail for whichever button event fires.
                String source = String.format("%s,%s,%s,%s", task.offerId, task.appName, task.trackingURL, task.landingPage);
                if (task.getState() == OWTask.OWStage.State.get) {
                    handleAction();
                    AnalyticsSdk.reportEvent("clickGetButton", "taskDetailsPage", null, source);
                } else if (task.getState() == OWTask.OWStage.State.going) {
                    // A going task whose app is not installed yet repeats the start action, for
                    // example the download; once the app is installed, it is launched instead.
                    if (!AndroidUtil.isPackageInstalled(task.appId)) {
                        handleAction();
                    } else {
                        openApp(task.appId);
                    }
                    AnalyticsSdk.reportEvent("clickGoingOnButton", "taskDetailsPage", null, source);
                } else if (task.getState() == OWTask.OWStage.State.done) {
                    // The reward request is sent only when a "Config" entry exists in the
                    // key-value store, but the click event and the completion event below are
                    // reported either way.
                    if ((ConfigData) KeyValueStore.Holder.INSTANCE.get("Config") != null) {
                        AndroidUtil.logLong("BT config ready", false);
                        // The callback holds this dialog so that, on success, it can read this
                        // task for the reward popup.
                        ApiRequests.getInstance().
                                requestOwReward(task.offerId, task.getLastStage().stageId, new TaskRewardCallback(this));
                    }
                    AnalyticsSdk.reportEvent("clickRewardButton", "taskDetailsPage", null, source);

                    // Report the completed task to AppsFlyer
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // The completion event sent through AppsFlyer carries the user id, app id,
                    // offer id and click id under bt_-prefixed keys.
                    eventValue.put("bt_user_id", IRDataMng.INSTANCE().author.uid);
                    eventValue.put("bt_app_id", task.appId);
                    AppsFlyerLib.getInstance().setDebugLog(true);
                    eventValue.put("bt_offer_id", task.offerId);
                    eventValue.put("bt_click_id", task.clickId);
                    AppsFlyerLib.getInstance().logEvent(AndroidUtil.getApplication(), "bt_task_completed", eventValue);
                    AndroidUtil.logLong("task id: " + eventValue.get("bt_offer_id") + " completed by " + IRDataMng.INSTANCE().author.uid + ", and af event is to be reported", false);
                    AppsFlyerLib.getInstance().setDebugLog(true);
                }
            }
        }
    }

    // Launches the installed app of the task
    private void openApp(String appId) {
        if (AndroidUtil.isPackageInstalled(appId)) {
            // getLaunchIntentForPackage returns null for a package without a launchable activity,
            // in which case nothing starts. NEW_TASK is required because the activity is started
            // from the application context.
            Intent launchIntent = AndroidUtil.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(appId);
            if (launchIntent != null) {
                launchIntent.putExtra("type", "110");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AndroidUtil.getApplication().startActivity(launchIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with PageManager before the content is built; dismiss() removes it again.
        PageManager.getInstance().addPage(this);

        setContentView(R.layout.ir_pop_ow_task_detail);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // MATCH_PARENT in both directions with bottom gravity makes the window cover the screen
        // while the layout's content sits at the bottom.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        final ScrollView scrollView = findViewById(R.id.sv_details);

        appIcon = findViewById(R.id.ic_app);
        tagIcon = findViewById(R.id.ic_tag);
        ConstraintLayout constraintLayout = findViewById(R.id.cl_layout_content);
        // Added in the order that bindTask relies on when indexing avatarResIds.
        avatarViews.add((ImageView) findViewById(R.id.user_01));
        avatarViews.add((ImageView) findViewById(R.id.user_02));
        avatarViews.add((ImageView) findViewById(R.id.user_03));
        avatarViews.add((ImageView) findViewById(R.id.user_04));
        userCountText = findViewById(R.id.user_cnt);
        titleText = findViewById(R.id.title);
        buttonContainer = findViewById(R.id.btn_container);
        bannerView = findViewById(R.id.iv_icon);
        // Banner items are display-only here; taps on them are disabled.
        bannerView.setDisableClickItem(true);
        bannerView.setXYScale(2.3986013f);
        buttonText = findViewById(R.id.btn_value);
        buttonText.setOnClickListener(this);
        descText = findViewById(R.id.desc);
        findViewById(R.id.iv_pop_close).setOnClickListener(this);
        findViewById(R.id.view_top).setOnClickListener(this);
        detailText = findViewById(R.id.detail);
        // bindTask writes to every field looked up above, so it has to run after all of them are
        // assigned.
        bindTask();

        // Subscribing after the first bind means a bus message can only rebind views that already
        // exist.
        EventBus.getInstance().register("HN_OWTaskMng", this);
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first show, so views are bound before the monitor
        // entry and the show event.
        super.show();
        if (TaskDetailMonitor.instance == null) {
            TaskDetailMonitor.instance = new TaskDetailMonitor();
        }
        TaskDetailMonitor trackingMng = TaskDetailMonitor.instance;
        OWTask.OWStage.State state = task.getState();
        // Without both an offer id and a bundle id, the task is not added to the monitor while the
        // dialog is open.
        if (!TextUtils.isEmpty(task.offerId) && !TextUtils.isEmpty(task.bundleId)) {
            trackingMng.worker.execute(new MonitorAddTask(trackingMng, task.offerId, task.bundleId, state));
        }
        // show event report
        AnalyticsSdk.reportEvent("showPage", "taskDetailsPage", null, String.format("%s,%s,%s", task.offerId, task.getTitle(), task.getUrl()));
    }

    @Override
    public void finish() {
        // PageManager's finish hook goes through dismiss(), so the monitor removal and the
        // unsubscribe still happen.
        dismiss();
    }

    public static final int initialIndex = 0;

    /**
     * Fills every view from the current task. It can run again on each bus message because the
     * banners are rebuilt and the layout listener is swapped rather than stacked.
     */
    public void bindTask() {
        // The default app icon serves as both placeholder and error image, and the loaded icon
        // gets 8dp rounded corners.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_def_app)
                .error(R.drawable.ic_def_app)
                .transform(new RoundedCorners(AndroidUtil.dpToPx(getContext(), 8)));

        Glide.with(appIcon)
                .load(task.icon)
                .apply(options).into(appIcon);
        titleText.setText(task.getTitle());
        descText.setText(task.brief);

        // Hot and new tags each get their own badge; any other tag hides the badge.
        if (tagIcon != null) {
            tagIcon.setVisibility(View.VISIBLE);
            if (task.getTag() == OWTask.Tag.hot) {
                tagIcon.setImageResource(R.drawable.ic_hot);
            } else if (task.getTag() == OWTask.Tag.newer) {
                tagIcon.setImageResource(R.drawable.ic_new);
            } else {
                tagIcon.setVisibility(View.GONE);
            }
        }

        // Avatars are picked only when none exist yet or an earlier pick returned an empty list.
        if (avatarResIds == null || avatarResIds.size() <= 0) {
            avatarResIds = HeaderIconPicker.pickHeaderIcons(this.getContext());
        }
        // indexOf gives each view's position, so view i shows avatarResIds.get(i); an id list
        // shorter than the views throws IndexOutOfBoundsException.
        for (ImageView imageView : avatarViews) {
            int index = avatarViews.indexOf(imageView);
            imageView.setImageResource(avatarResIds.get(index));
        }
        userCountText.setText("+" + AppUtils.formatCount(task.completed));

        // Clearing first makes a rebind replace the slides instead of appending to them. One
        // banner is made per slide URL, and the banner view is hidden when there are none.
        banners.clear();
        if (banners.size() <= 0) {
            for (String url : task.slide) {
                IRDataMng.Banner banner = new IRDataMng.Banner();
                banner.image = url;
                banners.add(banner);
            }
        }
        if (banners.size() <= 0) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBanners(banners);
        }

        // Default button and glow colors, used for get and going; done and complete swap in a
        // second pair below.
        int color = AndroidUtil.toOpaqueColor(0xaf66);
        int glowColor = AndroidUtil.toColor(0x7f00af66);


        OWTask.OWStage.State state = task.getState();
        // get keeps "Get", done and complete become "Reward", and any other state becomes "Going
        // on"; the label is translated before formatting.
        String action = "Get";
        if (state == OWTask.OWStage.State.get) {

        } else if (state == OWTask.OWStage.State.done ||
                state == OWTask.OWStage.State.complete) {
            color = AndroidUtil.toOpaqueColor(0xff793c);
            glowColor = AndroidUtil.toColor(0x7fff793c);
            action = "Reward";
        } else {
            action = "Going on";
        }
        String actionStr = StringRes.translate(action);
        float offerScale = 1f;
        // The promotion multiplier applies only while getExpiredSeconds() is positive; otherwise
        // the base coin count is shown.
        if (task.getExpiredSeconds() > 0) {
            offerScale = task.getPromotion();
        }
        // The product is truncated: 150 coins at 1.5 gives 225, while 15 at 1.5 gives 22.
        int coins = (int) (task.getCoins() * offerScale);
        // With cash, the label reads like "Reward +225 Coins & 2" followed by the currency symbol;
        // without cash, only the coin part appears.
        String text = task.getCashs() > 0 ?
                String.format(StringRes.translate("%s +%d Coins & %d %s"), actionStr, coins, task.getCashs(), StringRes.getCurrencySymbol()) :
                String.format(StringRes.translate("%s +%d Coins"), actionStr, coins);
        buttonText.setText(text);

        Context context = getContext();

        // Glow drawn behind the button container: 70dp corner radius, 23dp blur, the shadow
        // shifted 7dp upward by the negative y offset, and tinted with the state's glow color.
        glowEffect = new RoundedBackground();
        glowEffect.scale = 1.0f;
        glowEffect.setCornerRadii(AndroidUtil.dpToPx(context, 70));
        RoundedBackground.Shadow shadow = glowEffect.shadow;
        shadow.blurRadius = AndroidUtil.dpToPx(context, 23);
        shadow.offsetX = 0;
        shadow.offsetY = AndroidUtil.dpToPx(context, -7);
        shadow.shadowColor = AndroidUtil.toColor(glowColor);
        shadow.fillColor = AndroidUtil.toColor(0);

        ShadowRunnable sr = new ShadowRunnable(glowEffect, buttonContainer, null);
        // The shadow is applied 50 ms later on the main looper instead of during this bind.
        new WeakHandler(null, Looper.getMainLooper())
                .postDelayed(sr, 50);
        final int bgColor = color;
        if (buttonLayoutListener != null) {
            buttonText.getViewTreeObserver().removeOnGlobalLayoutListener(buttonLayoutListener);
        }
        // Each global layout pass repaints the button's rounded background with the state color
        // captured at bind time. A rebind with a new state installs a fresh listener carrying the
        // new color.
        buttonLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AndroidUtil.setRoundedBackground(buttonText,
                        AndroidUtil.toOpaqueColor(bgColor),
                        AndroidUtil.dpToPx(context, 70));
            }
        };
        buttonText.getViewTreeObserver().addOnGlobalLayoutListener(buttonLayoutListener);

        // The description is rendered as HTML; a null description clears the text.
        detailText.setText(task.description != null ? Html.fromHtml(task.description) : "");
        int h = detailText.getMeasuredHeight();
    }

    /**
     * Starts the task according to its parameter code; codes other than Browser, Download and
     * GooglePlay do nothing.
     */
    public final void handleAction() {
        OWTask.Code code = task.getParam().code;
        if (code == OWTask.Code.Browser) {
            Context context = getContext();
            task.getTitle();
            AndroidUtil.openBrowser(context, task.trackingURL);
        } else if (code == OWTask.Code.Download) {
            // The popup work is posted to the main thread. The popup is built once, with a 36dp
            // bottom offset plus the navigation bar, and reused; its own guard skips showing it
            // again while it is visible.
            AndroidUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    View appContent = findViewById(android.R.id.content);
                    if (downloadTips == null) {
                        downloadTips = new DownloadTipsPopup(getContext(), AndroidUtil.dpToPx(getContext(), 36), true);
                        downloadTips.sourcePage = "taskDetailPage";
                    }
                    downloadTips.showAsDropDown(appContent);
                }
            });
            // Tracking and queuing the download happen right after posting, independent of whether
            // the popup actually shows.
            TrkManager.track(task.trackingURL, null);
            DLManager.getInstance().addDownload(task.offerId, task.appName, task.icon, task.landingPage, task.appId);
        } else if (code == OWTask.Code.GooglePlay) {
            Intent intent = null;
            try {
                // Tracking fires before the landing page is parsed, so it is sent even when
                // parsing fails.
                TrkManager.track(task.trackingURL, null);

                String uri = task.landingPage;
                // landingPage is parsed as an intent URI and pinned to the Play Store package. On
                // a URISyntaxException the stack trace is printed and nothing opens.
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                intent.setPackage("com.android.vending");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(String event, Message msg) {
        int what = msg.what;
        Object sender = msg.obj;

        // Messages for other events are ignored.
        if (!event.equals("HN_OWTaskMng")) {
            return;
        }

        // Only what == 1 with an OWTask payload triggers a rebind. The rebind reads this dialog's
        // own task field, not the message's object.
        if (what == 1 && sender instanceof OWTask) {
            OWTask task = (OWTask) sender;
            bindTask();
        }
    }

    /**
     * Created lazily on the first Download action and reused for later ones.
     */
    public DownloadTipsPopup downloadTips;
}
