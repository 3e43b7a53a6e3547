/*
 * Shows a reward popup for a finished task, sign-in, withdraw, recharge or other share scene, with
 * the coins or cash earned, an invite button that shares to WhatsApp, and one recommended
 * offer-wall task. The constructor fills in the amounts from the task when none were passed.
 * buildContent then inflates the layout, picks images and visible amounts by scene, wires the
 * invite, close and task-click handlers, queues the recommendation lookup and starts a pulsing
 * hand. Each click reports a Result to the host. show and the invite click both send an analytics
 * event whose parameter is "scene,cash,coins", followed by ",offerId,title" when there is a task.
 */
package org.melrador.downloader.activity.insta_rewards.dialog.reward;

import app.analytics.AnalyticsSdk;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.popup.PopupDialog;
import app.dialog.reward.RewardPopupTask;
import app.dialog.reward.RewardTaskListener;
import app.api.request.ImageFileManager;
import app.offerwall.task.OfferWallTaskManager;
import app.offerwall.task.RecommendTaskPicker;
import app.strings.StringRes;
import app.util2.AndroidUtil;


import com.insta.rewards.R;

import java.util.Arrays;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

public class OWTaskRewardPop extends PopupDialog {

    /**
     * Every handler casts a non-null host to this interface, so a host passed to this popup must
     * implement it or a click throws ClassCastException.
     */
    public interface ResultListener extends PopupHost {
        public void onResult(Result result, Object data);
    }
    public static class RewardParams extends PopupCondition {
        public ShareMng.Scene scene;
        public OWTask task;
        public int cash;
        public int coins;

        @Override
        public boolean check() {
            // A scene with no share config in ShareMng fails the check with a log line; a null
            // scene is logged as "null".
            IRDataMng.Share share = ShareMng.getInstance().getShare(scene);
            if (share == null) {
                AndroidUtil.logLong("OWTaskRewardPop can't find scene config for " + (scene == null ? "null" : scene.name()), false);
                return  false;
            }
            return true;
        }

        public RewardParams(ShareMng.Scene scene, OWTask task, int cash, int coins) {
            this.scene = scene;
            this.task = task;
            this.cash = cash;
            this.coins = coins;
        }
    }

    public enum Result {
        close, invite, dotask,
    }

    public OWRewardTaskView recommendView;

    public OWTaskRewardPop(Context context, PopupCondition condition, PopupHost host) {
        super(context, condition, host);
        RewardParams params = (RewardParams) this.condition;
        // Amounts are derived only when a task is given and coins is zero or below. Coins become
        // task coins times promotion, truncated by the int cast: 150 at 1.5 gives 225 and 150 at
        // 1.25 gives 187. Cash is then replaced by the task's cash, even if one was passed in.
        if (params.task != null && params.coins <= 0) {
            ((RewardParams) this.condition).coins = (int) (((RewardParams) this.condition).task.getCoins() * ((RewardParams) this.condition).task.getPromotion());
            ((RewardParams) this.condition).cash = ((RewardParams) this.condition).task.getCashs();
        }
    }

    public TextView titleText;
    public ImageView coinIcon;
    public TextView coinText;
    public TextView cashText;
    public TextView inviteButton;
    public View handView;
    public View closeButton;
    private ObjectAnimator handAnimator;

    public ImageView mainImage;
    public ImageView descImage;
    public  ImageView cashIcon;
    public TextView inviteDesc;

    @Override
    public void buildContent() {
        setContentView(R.layout.ir_pop_ow_task_reward);
        this.coinIcon = (ImageView) findViewById(R.id.iv_coin);
        this.titleText = (TextView)findViewById(R.id.tv_task_dialog_title);
        this.mainImage = (ImageView)findViewById(R.id.image);
        this.descImage = (ImageView)findViewById(R.id.image_desc);
        LinearLayout coinContainer = (LinearLayout)findViewById(R.id.coin_container);
        this.coinText = (TextView)findViewById(R.id.coin);
        LinearLayout cash_container = (LinearLayout)findViewById(R.id.cash_container);
        this.cashIcon = (ImageView)findViewById(R.id.img_cash);
        // The currency icon loads asynchronously and is applied on the main thread only when the
        // result has a non-empty path and a null url. Setting the drawable leaves visibility as
        // the scene branches below set it.
        ImageFileManager.getInstance().loadImage(IRDataMng.INSTANCE().getCurrency().img, new ImageFileManager.ResultCallback() {
            @Override
            public void onResult(final String path, String url) {
                if (!TextUtils.isEmpty(path) && url == null) {
                    AndroidUtil.runOnMainThread(new Runnable() {
                        public void run() {
                            BitmapDrawable  drawable = (BitmapDrawable)BitmapDrawable.createFromPath(path);
                            cashIcon.setImageDrawable(drawable);
                        }
                    });
                }
            }
        });
        this.cashText = (TextView) findViewById(R.id.cash);
        this.inviteDesc = (TextView)findViewById(R.id.invite_desc);
        ShareMng.Scene scene = ((RewardParams)condition) == null ? ShareMng.Scene.def : ((RewardParams)condition).scene;
        IRDataMng.Share share = ShareMng.getInstance().getShare(scene);
        // A missing or empty share comment becomes an empty string before the HTML is parsed for
        // the description.
        String comment = TextUtils.isEmpty(share.comment) ? "" : share.comment;
        this.inviteDesc.setText(Html.fromHtml(comment));
        this.inviteButton = (TextView)findViewById(R.id.btn_invite);
        this.inviteButton.setText(share.getButton());
        this.handView = findViewById(R.id.hand);
        this.closeButton = findViewById(R.id.btn_close);
        titleText.setText(StringRes.translate("Congratulations"));
        // These are the defaults: coins shown and cash hidden. The scene branches below override
        // them.
        cashIcon.setVisibility(View.GONE);
        coinText.setVisibility(View.VISIBLE);
        cashText.setVisibility(View.GONE);
        coinIcon.setVisibility(View.VISIBLE);
        // Withdraw swaps to cash. The coin views are INVISIBLE rather than GONE, so they keep
        // their space in the layout.
        if (((RewardParams)condition).scene == ShareMng.Scene.withdraw) {
            cashText.setVisibility(View.VISIBLE);
            cashIcon.setVisibility(View.VISIBLE);
            coinText.setVisibility(View.INVISIBLE);
            coinIcon.setVisibility(View.INVISIBLE);
            mainImage.setImageResource(R.drawable.ow_reward_pop_withdraw);
        } else if (((RewardParams)condition).scene == ShareMng.Scene.newer_reward) {
            mainImage.setImageResource(R.drawable.ow_reward_pop_login);
        } else if (((RewardParams)condition).scene == ShareMng.Scene.sign_daily
                || ((RewardParams)condition).scene == ShareMng.Scene.sign_continuous) {
            mainImage.setImageResource(R.drawable.ow_reward_pop_sign);
        } else if (((RewardParams)condition).scene == ShareMng.Scene.recharge) {
            // Recharge shows the withdraw picture and no amounts; the other scenes the task one.
            cashText.setVisibility(View.GONE);
            cashIcon.setVisibility(View.GONE);
            coinText.setVisibility(View.GONE);
            coinIcon.setVisibility(View.GONE);
            mainImage.setImageResource(R.drawable.ow_reward_pop_withdraw);
        } else{
            mainImage.setImageResource(R.drawable.ow_reward_pop_task);
        }

        // Withdraw and recharge get the withdraw description image, and every other scene gets the
        // task one.
        if (((RewardParams)condition).scene != ShareMng.Scene.withdraw
                && ((RewardParams)condition).scene != ShareMng.Scene.recharge) {
            descImage.setImageResource(R.drawable.ow_reward_pop_task_desc);
        } else {
            descImage.setImageResource(R.drawable.ow_reward_pop_withdraw_desc);
        }
        coinText.setText("+" + ((RewardParams)condition).coins);
        cashText.setText("+" + ((RewardParams)condition).cash);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A scene value of 3 with 0 cash and 225 coins gives "3,0,225". A task adds its
                // offerId and title after further commas.
                String pram = String.format("%d,%d,%d", ((RewardParams)condition).scene.value, ((RewardParams)condition).cash, ((RewardParams)condition).coins);
                if (((RewardParams)condition).task != null) {
                    pram = pram + String.format(",%s,%s", ((RewardParams)condition).task.offerId, ((RewardParams)condition).task.getTitle());
                }
                AnalyticsSdk.reportEvent("clickToInvite", "taskPage",  ((RewardParams)condition).task == null ? null : ((RewardParams)condition).task.getUrl(), pram);
                // Unlike close and a task click, invite leaves the popup open; it shares for the
                // scene, or for def when there is no condition, and then reports Result.invite.
                ShareMng.getInstance().shareToWhatsApp(AndroidUtil.findActivity(context),
                        ((RewardParams)condition) == null ? ShareMng.Scene.def : ((RewardParams)condition).scene);
                if (host != null) {
                    ((ResultListener)host).onResult(Result.invite, null);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the host hears Result.close.
                dismiss();
                if (host != null) {
                    ((ResultListener)host).onResult(Result.close, null);
                }
            }
        });
        recommendView = (OWRewardTaskView)findViewById(R.id.recommend);
        // The rewarded task's offerId, when there is one, goes to RecommendTaskPicker as a
        // one-element list; with no task the list is null. The picker runs on the task manager's
        // executor, and RewardTaskListener hands its result to recommendView.
        String offerId = ((RewardParams)condition).task == null ? null : ((RewardParams)condition).task.offerId;
        List<String> exclusiveOfferIDs = offerId != null ? Arrays.asList(offerId) : null;
        OfferWallTaskManager taskManager = OfferWallTaskManager.getInstance();
        RewardTaskListener listener = new RewardTaskListener(recommendView);
        taskManager.executor.execute(new RecommendTaskPicker(taskManager, 1, exclusiveOfferIDs, listener));
        recommendView.setScene(((RewardParams)condition).scene);
        recommendView.setCallback(new TaskClickListener());
        // Despite the variable name, this scales the hand vertically to 80% and back once a
        // second, repeating forever. It is kept in handAnimator so dismiss can cancel it.
        ObjectAnimator handTranslationY = ObjectAnimator.ofFloat(handView, "scaleY", 1.0f, 0.8f, 1.0f);
        handTranslationY.setDuration(1000);
        handTranslationY.setRepeatCount(ObjectAnimator.INFINITE);
        handTranslationY.start();
        handAnimator = handTranslationY;
    }

    /** The hand's pulse repeats forever, so it ends with the popup, however the popup goes. */
    @Override
    public void dismiss() {
        // handAnimator stays null if buildContent has not run.
        if (handAnimator != null) {
            handAnimator.cancel();
        }
        super.dismiss();
    }

    /**
     * A click on the recommended task closes the popup, tells the host, and starts that task on
     * the activity the popup shows over.
     */
    public class TaskClickListener implements OWRewardTaskView.TaskCallback {
        public void onClick(OWTask task) {
            dismiss();
            if (host != null) {
                ((ResultListener) host).onResult(Result.dotask, task);
            }
            // The task is started on the main thread only after the popup is dismissed and the
            // host has been told.
            AndroidUtil.runOnMainThread(new RewardPopupTask(OWTaskRewardPop.this,
                    AndroidUtil.findActivity(context), task));
        }
    }

    public OWTask getTask() {
        // Returns null when there is no condition or the params carry no task.
        return ((RewardParams)condition) == null ? null : ((RewardParams)condition).task;
    }

    @Override
    public void show() {
        super.show();
        // The event is sent after super.show and uses the same parameter format as the invite
        // click.
        String pram = String.format("%d,%d,%d", ((RewardParams)condition).scene.value,  ((RewardParams)condition).cash, ((RewardParams)condition).coins);
        if (getTask() != null) {
            pram = pram + String.format(",%s,%s", getTask().offerId, getTask().getTitle());
        }
        AnalyticsSdk.reportEvent("showRewardPopup3", "taskPage", getTask() == null ? null : getTask().getUrl(), pram);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
