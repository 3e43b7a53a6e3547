/*
 * Shows one flash-sale offer card. setTask fills it from an OWTask (title, app name, description,
 * coin prices, tag badge, four avatar images and completion count) and hides the card when given
 * null. While the task has time left the view listens on HN_Timer and starts a timer, and each
 * timer message redraws the hour, minute and second fields. A click on the card reports an
 * analytics event and hands the task to the callback. The timer registration is dropped when the
 * view leaves the window.
 */
package org.melrador.downloader.activity.insta_rewards.dialog.reward;

import app.analytics.AnalyticsSdk;
import android.content.Context;
import android.graphics.Paint;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.messaging.util.AppUtils;

import com.bumptech.glide.Glide;
import com.insta.rewards.R;

import app.event.bus.EventBus;
import app.strings.StringRes;
import app.timer.RegisterTask;
import app.timer.TimerManager;
import app.offerwall.task.HeaderIconPicker;

import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

public class OWRewardTaskView extends ConstraintLayout implements View.OnClickListener, EventBus.EventReceiver {

    /**
     * Declares no methods; onClick casts it to OWTaskRewardPop.TaskClickListener, so any other
     * implementation fails with a ClassCastException on click.
     */
    public interface TaskCallback {
    }

    public OWTask task;
    public ShareMng.Scene scene;
    public TextView titleView;
    public TextView hourView;
    public TextView minuteView;
    public TextView secondView;
    public View timePanel;
    public View container;
    public ImageView icon;
    public ImageView tagIcon;
    public List<ImageView> userAvatars = new ArrayList<>();
    public TextView usersView;
    public TextView appNameView;
    public TextView briefView;
    public TextView originPriceView;
    public TextView priceView;
    public TextView getButton;

    public TaskCallback callback;

    /**
     * Children from the layout are attached here and looked up later in onFinishInflate.
     */
    public OWRewardTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ir_ow_reward_task, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.title);
        timePanel = findViewById(R.id.time_pan);
        hourView = findViewById(R.id.hour);
        minuteView = findViewById(R.id.minute);
        secondView = findViewById(R.id.second);

        container = findViewById(R.id.container);
        container.setOnClickListener(this);
        icon = findViewById(R.id.icon);
        tagIcon = findViewById(R.id.ic_tag);
        // The order here sets each avatar's index, which selects its image from HeaderIconPicker's
        // list in setTask.
        userAvatars.add((ImageView) findViewById(R.id.user_01));
        userAvatars.add((ImageView) findViewById(R.id.user_02));
        userAvatars.add((ImageView) findViewById(R.id.user_03));
        userAvatars.add((ImageView) findViewById(R.id.user_04));
        usersView = findViewById(R.id.users);
        appNameView = findViewById(R.id.ow_title);
        briefView = findViewById(R.id.ow_desc);
        originPriceView = findViewById(R.id.price_origin);
        // Strike-through is added to the paint's existing flags.
        originPriceView.getPaint().setFlags(originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        priceView = findViewById(R.id.price);
        getButton = findViewById(R.id.get);
    }

    public void setTask(OWTask task) {
        if (task == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.task = task;
            titleView.setText(StringRes.translate("Flash Sales"));
            appNameView.setText(this.task.appName);
            briefView.setText(this.task.brief);
            // With time left, the struck-through original price is shown next to the promoted
            // price; for example, 100 coins at promotion 0.5 show +100 and +50, with the cast
            // truncating any fraction.
            if (task.getExpiredSeconds() > 0) {
                originPriceView.setVisibility(VISIBLE);
                originPriceView.setText("+" + task.getCoins());
                priceView.setText("+"+(int)(task.getCoins() * task.getPromotion()));
            } else {
                originPriceView.setVisibility(GONE);
                priceView.setText("+"+task.getCoins());
            }

            refreshCountdown();
            getButton.setText(StringRes.translate("Get"));

            // With no icon URL, the image view keeps whatever it showed before.
            if (TextUtils.isEmpty(this.task.icon) == false) {
                Glide.with(this)
                        .load(this.task.icon)
                        .into(icon);
            }

            // The tag badge is optional in the layout, and only the hot and newer tags show it.
            if (tagIcon != null) {
                tagIcon.setVisibility(VISIBLE);
                if (task.getTag() == OWTask.Tag.hot) {
                    tagIcon.setImageResource(R.drawable.ic_hot);
                } else if (task.getTag() == OWTask.Tag.newer) {
                    tagIcon.setImageResource(R.drawable.ic_new);
                } else {
                    tagIcon.setVisibility(GONE);
                }
            }

            // Needs at least four icon ids, one per avatar, or get throws.
            List<Integer> iconIds = HeaderIconPicker.pickHeaderIcons(getContext());

            for (ImageView imageview : userAvatars) {
                int index = userAvatars.indexOf(imageview);
                imageview.setImageResource(iconIds.get(index));
            }
            usersView.setText("+" + (AppUtils.formatCount(this.task.completed)));

            // Only a running countdown subscribes; the 1000 given to RegisterTask also appears as
            // the message code onMessage handles.
            if (task != null && task.getExpiredSeconds() > 0)
            {
                EventBus.getInstance().register("HN_Timer", this);
                TimerManager timerManager = TimerManager.getInstance();
                timerManager.queue.execute(new RegisterTask(timerManager, 1000));
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Both task and scene must be set before a click, since the report reads them
        // unconditionally.
        String info = String.format("%s,%s,%d", task.offerId, task.getTitle(), scene.value);
        AnalyticsSdk.reportEvent("clickFlashSales", "taskRewardPopPage", task.getUrl(), info);

        if (v == container) {
            if (callback != null) {
                OWTask cb = this.task;
                ((OWTaskRewardPop.TaskClickListener) callback).onClick(cb);
            }
        }
    }

    @Override
    public void onMessage(String event, Message msg) {

        // Each HN_Timer message with code 1000 redraws the countdown; other codes are ignored.
        if (event.equals("HN_Timer")) {
            switch (msg.what) {
                case 1000:
                    refreshCountdown();
                    break;
                default:
                    return;
            }
        }

    }

    /**
     * Splits the remaining seconds into two-digit fields; for example, 3725 s gives 62 minutes, so
     * the fields read 01, 02 and 05. Hours are not wrapped at 24. Once the time runs out the panel
     * turns invisible and the fields keep their last values.
     */
    private void refreshCountdown() {
        long restSeconds = task.getExpiredSeconds();
        if (restSeconds <= 0) {
            timePanel.setVisibility(INVISIBLE);
            return;
        }

        long minutes = restSeconds / 60;
        int hour = (int) (minutes / 60);
        int minute = (int) (minutes % 60);
        int second = (int) (restSeconds % 60);

        hourView.setText(String.format("%02d", hour));
        minuteView.setText(String.format("%02d", minute));
        secondView.setText(String.format("%02d", second));
    }


    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void setScene(ShareMng.Scene scene) {
        this.scene = scene;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bus listeners registered for this view go when it leaves the window with its screen.
        EventBus.getInstance().unregister("HN_Timer", this);
    }
}
