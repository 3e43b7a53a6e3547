/*
 * Renders one offer-wall task card and keeps its countdown and state button current. bind takes a
 * TaskBindingData, links that row back to this holder through a weak reference and calls bindData.
 * bindData fills the icon, avatars, progress, pay-coin badge, labels, and coin row or price text,
 * then runs updateTimer and updateState. Colors come from a ThemeStyle shared by all cards of the
 * same theme. For RewardVideo tasks the row also listens to the reward-video processor, and its
 * refresh redraws only the state button of the holder it is bound to.
 */
package app.offerwall.task;

import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.insta.rewards.R;

import app.analytics.AnalyticsSdk;
import app.messaging.util.AppUtils;
import app.endcard.RoundedBackground;
import app.endcard.ShadowRunnable;
import app.offerwall.proc.OWRewardVideoProc;
import app.strings.StringRes;
import app.util2.AndroidUtil;
import app.util2.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;
import org.melrador.downloader.view.ProgressBar;

public class TaskViewHolder extends app.rewards.list.TaskViewHolder implements View.OnClickListener {

    public Context context;
    public View root;
    public RoundedBackground cornerDrawable;
    public ImageView appIcon;
    public ImageView tagIcon;
    /**
     * Filled in order from the row's iconIds, so that list needs at least four entries.
     */
    public List<ImageView> userAvatars = new ArrayList<>();
    public TextView userCountText;
    public TextView titleText;
    public TextView descText;
    public ProgressBar progressBar;

    public View labelsLayout;
    public View payCoinLayout;
    public ImageView payCoinDoneIcon;
    public TextView payCoinTitle;
    public TextView payCoinValue;
    /**
     * Five slots, so a task's labels past the fifth are not shown.
     */
    public List<TextView> labels = new ArrayList<>();
    public TextView timerText;
    public View timerLayout;

    public TextView priceOriginText;
    public View coinLine1;
    public View coinLine2;
    /**
     * Icon i shows when the promoted coin total is at least i+1, for totals of 1 to 5.
     */
    public List<ImageView> coinIcons = new ArrayList<>();
    public View priceNowLayout;
    public TextView priceNowText;

    public TextView stateText;

    public Paint paint;

    /**
     * Read by every update method and by onClick, so those need a bound row.
     */
    public TaskBindingData data;

    /**
     * Set at the end of the constructor; bind and bindData do nothing while it is false.
     */
    public boolean ready;

    public TaskViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;
        root = findView(R.id.bg);
        cornerDrawable = new RoundedBackground();
        cornerDrawable.scale = 1f;

        findView(R.id.container);
        appIcon = findView(R.id.ic_app);
        tagIcon = findView(R.id.ic_tag);
        userAvatars.add((ImageView) findView(R.id.user_01));
        userAvatars.add((ImageView) findView(R.id.user_02));
        userAvatars.add((ImageView) findView(R.id.user_03));
        userAvatars.add((ImageView) findView(R.id.user_04));
        userCountText = findView(R.id.user_cnt);
        titleText = findView(R.id.title);
        descText = findView(R.id.desc);
        progressBar = findView(R.id.progress);
        labelsLayout = findView(R.id.labels);
        payCoinLayout = findView(R.id.pay_coin);
        payCoinDoneIcon = findView(R.id.pay_coin_done);
        payCoinTitle = findView(R.id.pay_coin_title);
        payCoinValue = findView(R.id.pay_coin_value);
        labels.add((TextView) findView(R.id.lab_0));
        labels.add((TextView) findView(R.id.lab_1));
        labels.add((TextView) findView(R.id.lab_2));
        labels.add((TextView) findView(R.id.lab_3));
        labels.add((TextView) findView(R.id.lab_4));

        // The label slots start hidden until bindData fills them.
        for (TextView label : labels) {
            label.setVisibility(View.GONE);
        }

        priceOriginText = findView(R.id.price_origin);
        // The strike-through flag is added to the paint's existing flags, so anti-aliasing and
        // the other flags stay set.
        priceOriginText.getPaint().setFlags(priceOriginText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        coinLine1 = findView(R.id.coin_line_1);
        coinLine2 = findView(R.id.coin_line_2);
        coinIcons.add((ImageView) findView(R.id.coin_0));
        coinIcons.add((ImageView) findView(R.id.coin_1));
        coinIcons.add((ImageView) findView(R.id.coin_2));
        coinIcons.add((ImageView) findView(R.id.coin_3));
        coinIcons.add((ImageView) findView(R.id.coin_4));

        priceNowLayout = findView(R.id.price_now);
        priceNowText = findView(R.id.price_now_value);
        timerLayout = findView(R.id.timer);
        timerText = findView(R.id.timer_value);

        stateText = findView(R.id.state);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        ready = true;

        // The whole card takes clicks; see onClick.
        itemView.setOnClickListener(this);
    }

    /**
     * Logs the task ids, reports one of three click events chosen by bundleId (other bundles
     * report nothing), then always hands the task to OWTaskProcessor; needs a bound row with a
     * non-null bundleId.
     */
    @Override
    public void onClick(View v) {
        AndroidUtil.logLong(String.format("doOnClick offerId:%s channel:%s category=%s clickId=%s",
                this.data.task.offerId, this.data.task.bundleId,this.data.task.category,this.data.task.clickId), false);
        String info = String.format("%s,%s,%s,%s", this.data.task.offerId,this.data.task.getTitle(),this.data.task.getUrl(),this.data.task.getState().value);
        if (this.data.task.bundleId.equals("newuser_Insta Rewards"))
        {
            AnalyticsSdk.reportEvent("clickNewUserTask", "taskPage", this.data.task.getUrl(), info);
        } else if (this.data.task.bundleId.equals("primetask_Insta Rewards")) {
            AnalyticsSdk.reportEvent("clickPrimeTask", "taskPage", this.data.task.getUrl(), info);
        } else if (this.data.task.bundleId.equals("highbonus_Insta Rewards")) {
            AnalyticsSdk.reportEvent("clickHighBonusTask", "taskPage", this.data.task.getUrl(), info);
        }
        OWTaskProcessor.getInstance().performTask(this.context, this.data.task);
    }

    /**
     * Rebuilds every view from data and its theme; most views get their visibility set on both
     * branches, so values from an earlier row do not linger on rebind.
     */
    public void bindData() {
        if (!ready) {
            return;
        }

        ThemeStyle style = data.getStyle();

        // Card shape: 8 dp corners and a 4 dp downward shadow with 8 dp blur, filled with the
        // theme background color.
        cornerDrawable.setCornerRadii(AndroidUtil.dpToPx(context, 8));
        RoundedBackground.Shadow shadow = cornerDrawable.shadow;
        shadow.blurRadius = AndroidUtil.dpToPx(context, 8);
        shadow.offsetX = 0;
        shadow.offsetY = AndroidUtil.dpToPx(context, 4);
        shadow.shadowColor = AndroidUtil.toColor(0x0f0a2463);
        shadow.fillColor = style.backgroundColor;
        // The shadow is applied by a ShadowRunnable posted 50 ms later on the main looper, not
        // during this call.
        new WeakHandler(null, Looper.getMainLooper()).postDelayed(new ShadowRunnable(cornerDrawable, root, new TaskBackgroundHost(this, style)), 50);

        // The app icon loads through Glide with 8 dp rounded corners, showing the default app icon
        // while loading or on error.
        RequestOptions option = new RequestOptions()
                .placeholder(R.drawable.ic_def_app)
                .error(R.drawable.ic_def_app)
                .transform(new RoundedCorners(AndroidUtil.dpToPx(context, 8)));

        Glide.with(root).load(data.task.icon).apply(option).into(appIcon);

        titleText.setText(data.task.getTitle());
        descText.setText(data.task.brief);

        // Hot and newer tags get their own icons and any other tag hides the badge; skipped when
        // the layout has no tag view.
        if (tagIcon != null) {
            tagIcon.setVisibility(View.VISIBLE);
            if (data.task.getTag() == OWTask.Tag.hot) {
                tagIcon.setImageResource(R.drawable.ic_hot);
            } else if (data.task.getTag() == OWTask.Tag.newer) {
                tagIcon.setImageResource(R.drawable.ic_new);
            } else {
                tagIcon.setVisibility(View.GONE);
            }
        }

        // Avatar ids are picked once and stored on the row, so rebinding the same row shows the
        // same four avatars.
        if (data.iconIds == null || data.iconIds.size() <= 0) {
            data.iconIds = HeaderIconPicker.pickHeaderIcons(context);
        }
        for (ImageView avatar : userAvatars) {
            avatar.setImageResource(data.iconIds.get(userAvatars.indexOf(avatar)));
        }
        userCountText.setText(new StringBuilder().append('+').append(AppUtils.formatCount(data.task.completed)).toString());

        // Hidden for tasks in the get state and for excluded codes; otherwise progress is clamped
        // to 0..100, so 130 draws as 100 and -5 as 0.
        if (data.task.getState() == OWTask.OWStage.State.get || isExcludedTask()) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setFrtColor(data.getStyle().borderColor);
            progressBar.progress = Math.max(0, Math.min(100, data.task.getProgress()));
            progressBar.invalidate();
        }

        // The install price is the first stage's coin, but only for tasks with more than one
        // stage; while expiry seconds remain it is multiplied by the promotion, e.g. coin 20 with
        // promotion 2 gives 40.
        int price = data.task.getStageSize() <= 1 ? 0 : data.task.stages.get(0).coin;
        if (data.task.getExpiredSeconds() > 0) {
            price *= data.task.getPromotion();
        }

        // Becomes true if the pay-coin badge or any label is shown; the labels row is hidden
        // otherwise.
        boolean labelVisible = false;

        {
            ThemeStyle style1 = data.getStyle();
            if (price <= 0) {
                payCoinLayout.setVisibility(View.GONE);
            } else {
                labelVisible = true;
                payCoinLayout.setVisibility(View.VISIBLE);
                AndroidUtil.setRoundedBackground(payCoinLayout, style1.highlightColor, AndroidUtil.dpToPx(context, 4));
                OWTask.OWStage.State state = data.task.stages.get(0).getState();
                // Once the first stage's level reaches done, the title is just '+' and the done
                // icon appears; before that it reads the translated 'install' followed by ' +'.
                payCoinTitle.setText(new StringBuilder().append(state.level >= OWTask.OWStage.State.done.level ? "" : StringRes.translate("install") + " ").append('+').toString());
                payCoinTitle.setTextColor(style1.textColor);

                payCoinDoneIcon.setVisibility(state.level >= OWTask.OWStage.State.done.level ? View.VISIBLE : View.GONE);
                payCoinDoneIcon.setImageResource(style1.doneIconRes);

                payCoinValue.setText("" + price);
                payCoinValue.setTextColor(style1.textColor);
            }

            // Slot i shows the task's i-th label; slots past the task's label count are hidden.
            for (int i = 0; i < labels.size(); i++) {
                TextView view = labels.get(i);
                if (i < data.task.getLabels().size()) {
                    labelVisible = true;
                    view.setVisibility(View.VISIBLE);
                    view.setText(data.task.getLabels().get(i));
                    view.setTextColor(style1.textColor);

                    AndroidUtil.setRoundedBackground(view, style1.highlightColor, AndroidUtil.dpToPx(context, 4));
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            labelsLayout.setVisibility(labelVisible ? View.VISIBLE : View.GONE);
        }

        // The promotion is applied here whether or not the task is expiring, while the unpromoted
        // total is shown struck through only while expiry seconds remain.
        int coin = data.task.getCoins();
        coin *= data.task.getPromotion();

        priceOriginText.setText("+" + data.task.getCoins());
        priceOriginText.setVisibility(data.task.getExpiredSeconds() > 0 ? View.VISIBLE : View.GONE);

        coinLine1.setVisibility(coin > 0 && coin <= 5 ? View.VISIBLE : View.GONE);
        coinLine2.setVisibility(coin > 3 && coin <= 5 ? View.VISIBLE : View.GONE);

        if (coinLine1.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < coinIcons.size(); i++) {
                coinIcons.get(i).setVisibility(coin >= i + 1 ? View.VISIBLE : View.GONE);
            }
        }

        priceNowLayout.setVisibility(coin <= 5 ? View.GONE : View.VISIBLE);
        priceNowText.setText("+" + coin);
        // Size shrinks with text length including the plus sign: '+1234' stays 14, '+12345' gets
        // 11, '+123456' or longer gets 10.
        if(priceNowText.getText().length()<=5){
            priceNowText.setTextSize(14);
        } else if (priceNowText.getText().length() == 6) {
            priceNowText.setTextSize(11);
        } else if (priceNowText.getText().length() >= 7) {
            priceNowText.setTextSize(10);
        }

        // updateState is also called on its own from TaskBindingData.refresh to redraw just the
        // button.
        updateTimer();

        updateState();
    }

    /**
     * Picks the button's text, color and background in order: base text from the state, then a
     * reward-video countdown, then 'Reward' for done tasks, each later step overriding the
     * earlier.
     */
    public void updateState() {
        OWTask.OWStage.State state = data.task.getState();
        String stext = StringRes.translate("Get");
        int textColor = AndroidUtil.toOpaqueColor(0xffffff);
        int background = R.drawable.sp_earn_task_state_get;

        // States other than get and going keep the default 'Get' text.
        if (state == OWTask.OWStage.State.get || isExcludedTask()) {
            stext = StringRes.translate("Get");
        } else if (state == OWTask.OWStage.State.going) {
            stext = StringRes.translate("Going on");
        }

        // The countdown shows only while the shared reward-video processor has a timer and
        // RewardVideoState reports seconds left.
        if (data.task.getParam().code == OWTask.Code.RewardVideo) {
            OWRewardVideoProc proc = OWRewardVideoProc.getInstance();
            if (proc.timer != null) {
                long seconds = RewardVideoState.INSTANCE().getRemainingSeconds();
                // When no seconds remain, the countdown is skipped and the state text set above
                // is used.
                if (seconds > 0) {
                    // hour holds whole minutes here, so 125 seconds shows '02:05'.
                    int hour = (int) (seconds / 60);
                    int sec = (int) (seconds % 60);

                    stext = String.format("%02d:%02d", hour, sec);
                    textColor = AndroidUtil.toOpaqueColor(0xff793c);
                    background = R.drawable.sp_earn_task_state_timer;
                }
            }
        }

        // Checked last, so a done task shows 'Reward' even over a running countdown; excluded
        // codes never reach it.
        if (state == OWTask.OWStage.State.done && !isExcludedTask()) {
            stext = "Reward";
            textColor = AndroidUtil.toOpaqueColor(0xffffff);
            background = R.drawable.sp_earn_task_state_reward;
        }

        stateText.setText(stext);
        stateText.setTextColor(textColor);
        stateText.setBackgroundResource(background);
    }

    /**
     * Shows hours:minutes:seconds until expiry or hides the timer when none remain; e.g. 3725 s
     * gives minutes 62, hour 1, minute 2, second 5, shown as '01:02:05'. Hours past 99 print with
     * more digits.
     */
    public final void updateTimer() {
        long seconds = data.task.getExpiredSeconds();
        timerLayout.setVisibility(seconds > 0 ? View.VISIBLE : View.GONE);
        if (seconds <= 0) {
            return;
        }

        long minutes = seconds / 60;
        int hour = (int) (minutes / 60);
        int minute = (int) (minutes % 60);
        int second = (int) (seconds % 60);

        timerText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
    }

    /**
     * Detaches the previous row so its refresh no longer reaches this holder, then links the new
     * row by weak reference and binds it. The row must be a TaskBindingData or the cast fails; a
     * null row leaves the holder unbound.
     */
    @Override
    public void bind(app.rewards.list.TaskViewHolder.TaskRow data) {
        if (this.data != null && this.data.taskView != null) {
            this.data.taskView = null;
        }
        this.data = (TaskBindingData) data;

        if (this.data != null && ready) {
            this.data.taskView = new WeakReference<>(this);
            bindData();
        }
    }

    /**
     * Row data for a task card: the task, avatar ids kept across rebinds, and a weak link to the
     * holder showing it, which refresh follows.
     */
    public static class TaskBindingData extends app.rewards.list.TaskViewHolder.TaskRow implements OWRewardVideoProc.TimerListener {

        public OWTask task;
        public List<Integer> iconIds;
        public WeakReference<TaskViewHolder> taskView;

        public TaskBindingData(int viewType, String sectionTitle, OWTask task) {
            super(viewType);
            this.task = task;
            // A RewardVideo row registers itself as the processor's single timer listener,
            // replacing any row registered before.
            if (this.task.getParam().code == OWTask.Code.RewardVideo) {
                OWRewardVideoProc proc = OWRewardVideoProc.getInstance();
                proc.timerListener = this;
            }
            this.task.getParam();
        }

        /**
         * Builds one ThemeStyle per theme on first request and keeps it in ThemeStyle's static
         * fields, so every card of that theme shares the same object. Themes other than purple,
         * orange and green get the default style.
         */
        public ThemeStyle getStyle() {
            OWTask.Theme theme = this.task.getTheme();
            if (theme == OWTask.Theme.purple) {
                if (ThemeStyle.purpleStyle == null) {
                    ThemeStyle.purpleStyle = new ThemeStyle();
                    ThemeStyle.purpleStyle.backgroundColor = AndroidUtil.toOpaqueColor(0xf6f5ff);
                    ThemeStyle.purpleStyle.accentColor = AndroidUtil.toOpaqueColor(0x7e73ff);
                    ThemeStyle.purpleStyle.borderColor = AndroidUtil.toOpaqueColor(0x8a80fb);
                    ThemeStyle.purpleStyle.highlightColor = AndroidUtil.toOpaqueColor(0xe6e3ff);
                    ThemeStyle.purpleStyle.textColor = AndroidUtil.toOpaqueColor(0x7e73ff);
                    ThemeStyle.purpleStyle.doneIconRes = R.drawable.ic_done_3;
                }
                return ThemeStyle.purpleStyle;
            } else if (theme == OWTask.Theme.orange) {
                if (ThemeStyle.orangeStyle == null) {
                    ThemeStyle.orangeStyle = new ThemeStyle();
                    ThemeStyle.orangeStyle.backgroundColor = AndroidUtil.toOpaqueColor(0xfff6ed);
                    ThemeStyle.orangeStyle.accentColor = AndroidUtil.toOpaqueColor(0xff793c);
                    ThemeStyle.orangeStyle.borderColor = AndroidUtil.toOpaqueColor(0xfdd166);
                    ThemeStyle.orangeStyle.highlightColor = AndroidUtil.toOpaqueColor(0xfee499);
                    ThemeStyle.orangeStyle.textColor = AndroidUtil.toOpaqueColor(0xf99f02);
                    ThemeStyle.orangeStyle.doneIconRes = R.drawable.ic_done_2;
                }
                return ThemeStyle.orangeStyle;
            } else if (theme == OWTask.Theme.green) {
                if (ThemeStyle.greenStyle == null) {
                    ThemeStyle.greenStyle = new ThemeStyle();
                    ThemeStyle.greenStyle.backgroundColor = AndroidUtil.toOpaqueColor(0xedf8f4);
                    ThemeStyle.greenStyle.accentColor = AndroidUtil.toOpaqueColor(0xaf66);
                    ThemeStyle.greenStyle.borderColor = AndroidUtil.toOpaqueColor(0x5ce791);
                    ThemeStyle.greenStyle.highlightColor = AndroidUtil.toOpaqueColor(0xc8fbd2);
                    ThemeStyle.greenStyle.textColor = AndroidUtil.toOpaqueColor(0xaf66);
                    ThemeStyle.greenStyle.doneIconRes = R.drawable.ic_done_1;
                }
                return ThemeStyle.greenStyle;
            } else {
                if (ThemeStyle.defaultStyle == null) {
                    ThemeStyle.defaultStyle = new ThemeStyle();
                    OWTask.Theme def = OWTask.Theme.def;
                    ThemeStyle.defaultStyle.backgroundColor = AndroidUtil.toOpaqueColor(0xffffff);
                    ThemeStyle.defaultStyle.accentColor = AndroidUtil.toOpaqueColor(0xffffff);
                    ThemeStyle.defaultStyle.borderColor = AndroidUtil.toOpaqueColor(0x8a80fb);
                    ThemeStyle.defaultStyle.highlightColor = AndroidUtil.toOpaqueColor(0xf4f7fe);
                    ThemeStyle.defaultStyle.textColor = AndroidUtil.toOpaqueColor(0x8f9bba);
                    ThemeStyle.defaultStyle.doneIconRes = R.drawable.ic_done_3;
                }
                return ThemeStyle.defaultStyle;
            }
        }

        @Override
        public final void refresh() {
            // Redraws only while the holder is still reachable and the task is a RewardVideo, on
            // the main thread (the countdown's timer calls this).
            if (taskView != null && taskView.get() != null && this.task.getParam().code == OWTask.Code.RewardVideo) {
                TaskViewHolder holder = taskView.get();
                AndroidUtil.runOnMainThread(() -> holder.updateState());
            }
        }
    }

    /**
     * backgroundColor fills the card, borderColor tints the progress bar, highlightColor backs the
     * pay-coin badge and labels, textColor colors their text, and doneIconRes is the done icon.
     */
    public static class ThemeStyle {
        public static ThemeStyle orangeStyle;
        public static ThemeStyle purpleStyle;
        public static ThemeStyle greenStyle;
        public static ThemeStyle defaultStyle;
        public int backgroundColor;
        public int accentColor;
        public int borderColor;
        public int highlightColor;
        public int textColor;
        public int doneIconRes;
    }

    /**
     * For these codes the progress bar stays hidden and the state button always shows 'Get', since
     * none of them is RewardVideo and the done check skips them.
     */
    public final boolean isExcludedTask() {
        OWTask.Code code = data.task.getParam().code;
        return code == OWTask.Code.OfferWall || code == OWTask.Code.Interactive || code == OWTask.Code.SignIn
                || code == OWTask.Code.Installed || code == OWTask.Code.Withdraw || code == OWTask.Code.BindMobile
                || code == OWTask.Code.Login || code == OWTask.Code.Profile;
    }

}
