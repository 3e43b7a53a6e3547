/*
 * Builds the header of the earn page: avatar, nickname, check-in button, balance and cash, the
 * notice horn, and the task and invite cards. It listens on the EventBus for user info, notices,
 * balance and remote config, reads the matching data from IRDataMng and updates its views. Clicks
 * become analytics events followed by HN_Tab and HN_Me dispatches. The withdraw and check-in
 * controls are shown or hidden only once state, remoteStatus and channelRisk are all non-empty.
 * Listeners are registered in the constructor and removed in onDetachedFromWindow.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages.earn.title;

import app.compat.SpUtils;
import app.analytics.AnalyticsSdk;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.messaging.util.AppUtils;

import com.insta.rewards.R;

import app.event.bus.EventBus;
import app.earn.title.horn.SignedStateRefresher;
import app.earn.title.horn.TitleHornUpdater;
import app.earn.title.horn.TitleOfferClickCallback;
import app.offerwall.task.OfferWallTaskManager;
import app.strings.StringRes;
import app.util2.AndroidUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class TitleView extends LinearLayout implements EventBus.EventReceiver, View.OnClickListener {
    
    /** 任务清单提现入口控制 */
    public String channelRisk = "";
    /**
     * Filled from the withdraw status when a message with what 3 arrives; while it is empty,
     * onEvent leaves visibility alone.
     */
    public String remoteStatus = "";
    /**
     * Set to "ready" at the end of the constructor, after the views are found, so onEvent cannot
     * reach withdraw before it exists.
     */
    public String state = "";
    
    public ImageView header;
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ir_earn_title, this);

        EventBus.getInstance().register("HN_UserInfo", this);
        EventBus.getInstance().register("HN_Notice", this);
        EventBus.getInstance().register("HN_Balance", this);
        EventBus.getInstance().register("HN_BTSDK", this);  //获取远程开关值 & 风控值

        header = findViewById(R.id.header);
        header.setOnClickListener(this);
        Glide.with(this).load(R.drawable.def_header)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(AndroidUtil.dpToPx(getContext(),32)))).into(header);
        nick = findViewById(R.id.nick);

        signButton = findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);
        signText =  findViewById(R.id.text_sign);
        signText.setText(StringRes.translate("Check In"));
        redPoint = findViewById(R.id.red_point);
        balanceTitle = findViewById(R.id.balance_title);
        // The title comes from a translated format string, with the currency symbol filled into
        // %s.
        balanceTitle.setText(String.format(StringRes.translate("Balance（%s）"),StringRes.getCurrencySymbol()));
        balance = findViewById(R.id.balance);
        cash = findViewById(R.id.cash);
        withdraw = findViewById(R.id.withdraw);
        withdraw.setOnClickListener(this);
        horn = findViewById(R.id.horn);

        taskCard = findViewById(R.id.task);
        taskCard.setId(TitleCard.ID.task);
        taskCard.setOnClickListener(this);
        inviteCard = findViewById(R.id.invite);
        inviteCard.setId(TitleCard.ID.invite);
        inviteCard.setOnClickListener(this);
        horn = findViewById(R.id.horn);
        state = "ready";
        // A config or risk config that came before this view was built is taken from where it is
        // kept.
        onEvent("HN_BTSDK", Message.obtain(null, 0));
        onEvent("HN_BTSDK", Message.obtain(null, 3));
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
    
    public int getHeaderHeight() {
        return header == null ? 0 : header.getHeight();
    }
    
    public void onEvent(String s, Message message) {
        int what = message.what;
    
        if( s.equals("HN_BTSDK"))
        {
            if( what == 0)
            {
                // The stored risk value; while it is empty, the visibility check below is skipped.
                channelRisk = SpUtils.getDefault().getString("ChannelRisk");
            }else if( what == 3)
            {
                // An "off" status hides both withdraw and check-in below.
                String status = AppUtils.getWithdrawStatus(MainActivity.instance, "status", "off");
                remoteStatus = status;
            }
        }
        
        // All three values must be non-empty; until then the visibility from the layout stays.
        if(!state.equals("") && !remoteStatus.equals("") &&  !channelRisk.equals(""))
        {   
            int isViewVisibility = View.GONE;
            // Either flag hides both controls; for example, remoteStatus "on" with channelRisk
            // "off" shows them.
            if(remoteStatus.equals("off") || channelRisk.equals("on"))
                isViewVisibility = View.GONE;
            else{
                withdraw.setText(StringRes.translate("Withdraw"));
                isViewVisibility = View.VISIBLE;
            }
            withdraw.setVisibility(isViewVisibility);
            signButton.setVisibility(isViewVisibility);
        }
        
    } //end of EventListener.onEvent
    @Override
    public void onMessage(String type, Message message) {
        // HN_BTSDK, which the SDK side sends on this bus too, goes to onEvent
        if (type.equals("HN_BTSDK")) {
            onEvent(type, message);
            return;
        }

        int value = message.what;
        if(type.equals("HN_UserInfo")) {

            if (value == 2) {
                // Skips the update when the hosting activity is destroyed, since Glide refuses to
                // start a load for a destroyed activity.
                if(! AndroidUtil.findActivityFromView(this).isDestroyed()) {
                    // The default avatar is set first, so an empty avatarLarge still replaces the
                    // previous picture.
                    Glide.with(this).load(R.drawable.def_header)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(AndroidUtil.dpToPx(getContext(),32)))).into(header);
                    if(! TextUtils.isEmpty(IRDataMng.INSTANCE().userInfo.avatarLarge)) {
                        Glide.with(this).load(IRDataMng.INSTANCE().userInfo.avatarLarge)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(AndroidUtil.dpToPx(getContext(),32))))
                                .into(header);
                    }
                    nick.setText(IRDataMng.INSTANCE().userInfo.nickname);
                    balanceTitle.setText(String.format(StringRes.translate("Balance（%s）"),StringRes.getCurrencySymbol()));
                }
            }else if(value == 4) {
                // Code 4 refreshes the check-in state through SignedStateRefresher on the main
                // thread.
                AndroidUtil.runOnMainThread(new SignedStateRefresher(this));
            }
        } else if(type.equals("HN_Notice")) {
            // The list is rebuilt from IRDataMng on each message, and every item gets the same
            // time string.
            notices.clear();
            for(int i=0;i<IRDataMng.INSTANCE().notices.size();i++) {
                IRDataMng.Notice notice = IRDataMng.INSTANCE().notices.get(i);
                notices.add(new HornView.HornItem(notice.htmlInfo, "112345671"));
            }
            if(horn != null) {
                // The horn update is posted to the main thread through TitleHornUpdater, and only
                // once the horn view has been found.
                AndroidUtil.runOnMainThread(new TitleHornUpdater(this));
            }
        } else if(type.equals("HN_Balance")) {
            if(value == 0) {
                IRDataMng.BalanceInfo info = IRDataMng.INSTANCE().balanceInfo;
                // Each part of the balance info may be missing, and only the parts present are
                // shown.
                if(info == null) {
                    return;
                }
                if(info.taskAmount != null) {
                    // Each card takes the total as its value and today's figure as its "+amount"
                    // line.
                    taskCard.setValue(info.taskAmount.total.intValue());
                    taskCard.setAmount(info.taskAmount.today.intValue());
                }
                if(info.inviteAmount != null) {
                    inviteCard.setValue(info.inviteAmount.total.intValue());
                    inviteCard.setAmount(info.inviteAmount.today.intValue());
                }
                if(info.balance != null) {
                    balance.setText(String.valueOf(info.balance.goldCoinsTotal));
                    String format = "";
                    // currencyTotal is in hundredths: 12345 becomes 123.45 with "0.00", and with
                    // "0" for India it becomes 123 under DecimalFormat's default half-even
                    // rounding.
                    if (IRDataMng.INSTANCE().getCurrency() != null && IRDataMng.INSTANCE().getCurrency().country.equals("IN")) {
                        DecimalFormat decimalFormat = new DecimalFormat("0");
                        format = decimalFormat.format(info.balance.currencyTotal.intValue() / 100f);
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        format = decimalFormat.format(info.balance.currencyTotal.intValue() / 100f);
                    }
                    cash.setText(StringRes.getCurrencySymbol() +  format);
                    // Sizes are chosen from the combined length of both texts; for example, "1500"
                    // and "$15.00" give 10.
                    int textLength = balance.getText().toString().length();
                    textLength += cash.getText().toString().length();
                    setTextSize(textLength);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == signButton) {
            AnalyticsSdk.reportEvent("clickCheckIN", "taskPage", null, null);
            // Check-in asks the task manager for continuous sign-in tasks and hands the result to
            // TitleOfferClickCallback.
            OfferWallTaskManager.getInstance().querySignInTasks(OWTask.PrmSignIn.Type.continuous, new TitleOfferClickCallback(this));
        } else if(view == taskCard) {
            AnalyticsSdk.reportEvent("clickTaskAmount", "taskPage", null, null);
            // Each remaining branch switches to tab 2 and sends HN_Me a code for its target: 2 for
            // task amount, 3 for withdraw, 4 for the avatar and 5 for invite amount.
            app.event.bus.EventBus.dispatchEvent("HN_Tab", 2);
            app.event.bus.EventBus.dispatchEvent("HN_Me", 2);
        } else if(view == withdraw) {
            AnalyticsSdk.reportEvent("clickBalance", "taskPage", null, null);
            app.event.bus.EventBus.dispatchEvent("HN_Tab", 2);
            app.event.bus.EventBus.dispatchEvent("HN_Me", 3);
        } else if(view == header) {
            AnalyticsSdk.reportEvent("clickAvatar", "taskPage", null, null);
            app.event.bus.EventBus.dispatchEvent("HN_Tab", 2);
            app.event.bus.EventBus.dispatchEvent("HN_Me", 4);
        } else if(view.getId() == inviteCard.getId()) {
            AnalyticsSdk.reportEvent("clickInviteAmount", "taskPage", null, null);
            app.event.bus.EventBus.dispatchEvent("HN_Tab", 2);
            app.event.bus.EventBus.dispatchEvent("HN_Me", 5);
        }
    }

    /**
     * Combined length picks the balance and cash sizes: 13 or more gives 12 and 16, 11 to 12 gives
     * 14 and 20, 7 to 10 gives 16 and 24, and 6 or fewer gives 20 and 28.
     */
    private void setTextSize(long length) {
        if(length > 12) {
            balance.setTextSize(12);
            cash.setTextSize(16);
        } else if(length > 10){
            balance.setTextSize(14);
            cash.setTextSize(20);
        } else if(length > 6) {
            balance.setTextSize(16);
            cash.setTextSize(24);
        } else {
            balance.setTextSize(20);
            cash.setTextSize(28);
        }
    }

    public TextView nick;
    public LinearLayout signButton;
    public TextView signText;
    public View redPoint;
    public TextView balanceTitle;
    public TextView balance;
    public TextView cash;
    public TextView withdraw;
    public HornView horn;
    public TitleCard taskCard;
    public TitleCard inviteCard;
    /**
     * Rebuilt from IRDataMng on each HN_Notice message.
     */
    public List<HornView.HornItem> notices = new ArrayList<>();

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bus listeners registered for this view go when it leaves the window with its screen.
        EventBus.getInstance().unregister("HN_UserInfo", this);
        EventBus.getInstance().unregister("HN_Notice", this);
        EventBus.getInstance().unregister("HN_Balance", this);
        EventBus.getInstance().unregister("HN_BTSDK", this);
    }
}
