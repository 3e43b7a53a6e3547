/*
 * A long-lasting toast pinned to the top of the screen that shows a reward push. It inflates the
 * reward layout, gives it a rounded white background, and fills the title, description, coin count
 * and a Receive label from the IRPushData. The runtime type of the push's data decides which of
 * the coin and Receive views appear. A click anywhere on the view goes through the
 * ToastClickHandler, which onClick casts to ToastClickBridge to reach the manager's
 * PushClickListener. ToastShowTask builds and shows one of these on each run.
 */
package app.push.toast;

import app.util2.AndroidUtil;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.toast.res.ResourceCache;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.melrador.yowin.push.bean.IRPushData;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RewardToast extends Toast implements View.OnClickListener {
    public Context context;
    public TextView titleView;
    public TextView contentView;
    public TextView coinView;
    public TextView receiveView;
    public ConstraintLayout rootLayout;
    public ImageView iconView;

    public IRPushData pushData;
    /**
     * When non-null this must be a ToastClickBridge, because onClick casts it to reach the
     * manager.
     */
    public ToastClickHandler clickHandler;


    public RewardToast(Context context, IRPushData pushData, ToastClickHandler clickHandler) {
        super(context);
        this.context = context;
        this.pushData = pushData;
        this.clickHandler = clickHandler;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes the toast's own view through setView below.
        View rewardToast = inflater.inflate(LayoutIds.insta_rewards_toast_layout, null);

        titleView = rewardToast.findViewById(ViewIds.tv_push_title);
        contentView = rewardToast.findViewById(ViewIds.tv_push_content);
        rootLayout = rewardToast.findViewById(ViewIds.cl_push_bg);
        rewardToast.setOnClickListener(this);
        iconView = rewardToast.findViewById(ViewIds.iv_coin);
        coinView = rewardToast.findViewById(ViewIds.toast_coin);
        receiveView = rewardToast.findViewById(ViewIds.receive);
        // Literal label kept when no non-zero string resource is mapped for Receive.
        String mReceive = "Receive";
        // Lazily build the key -> string resource lookup table
        if (ResourceCache.stringIds == null) {
            // Checked again under the ResourceCache class lock so that only one thread creates the
            // shared map.
            synchronized (ResourceCache.class) {
                if (ResourceCache.stringIds == null) {
                    HashMap<String, Integer> map = new HashMap<>();
                    ResourceCache.stringIds = map;
                    map.put("Receive", StringIds.STRING_PUSH_ID_1);
                }
            }
        }
        Integer resId = ResourceCache.stringIds.get("Receive");
        // A zero id counts as no resource, so the literal label stays.
        if (resId != null && resId.intValue() != 0) {
            mReceive = this.context.getResources().getString(resId.intValue());
        }
        Log.d("Insta RewardsLog mReceive ", mReceive);
        receiveView.setText(mReceive);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 12 dp is converted to pixels for the current screen density before it becomes the corner
        // radius.
        gradientDrawable.setCornerRadius(AndroidUtil.dpToPx(this.context, 12.0F));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        rootLayout.setBackground(gradientDrawable);

        setDuration(Toast.LENGTH_LONG);

        // Stretches across the screen width at the top edge, offset 20 dp downward.
        setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, AndroidUtil.dpToPx(this.context, 20.0F));
        setView(rewardToast);
        // Coin, "Receive", title and description are set only when push data is present.
        // Otherwise the layout's own views stay as they are.
        if (this.pushData != null && this.pushData.data != null) {
            // IRRewardEntryData shows the coin icon and count, IRRewardDrawData shows the Receive
            // label, and a data object of neither type hides all three views.
            boolean showCoin = this.pushData.data instanceof IRPushData.IRRewardEntryData;
            iconView.setVisibility(showCoin ? View.VISIBLE : View.GONE);
            coinView.setVisibility(showCoin ? View.VISIBLE : View.GONE);
            boolean showReceive = this.pushData.data instanceof IRPushData.IRRewardDrawData;
            receiveView.setVisibility(showReceive ? View.VISIBLE : View.GONE);
            if (pushData.data instanceof IRPushData.IRRewardEntryData) {
                IRPushData.IRRewardEntryData data = (IRPushData.IRRewardEntryData) pushData.data;
                // Concatenation with "" turns coins into a String for setText.
                coinView.setText("" + data.coins);
            }

            String tempTitle = this.pushData.data.title;
            String tempDesc = this.pushData.data.desc;

            titleView.setText(tempTitle);
            contentView.setText(tempDesc);
            // String.valueOf turns a null title or description into the text "null" for the log.
            Log.d("Insta RewardsLog Push title=", String.valueOf(tempTitle));
            Log.d("Insta RewardsLog Push desc=", String.valueOf(tempDesc));
        }
    }

    @Override
    public void onClick(View view) {
        Log.d("Insta RewardsLog", "onClick");

        if (clickHandler != null) {
            IRPushData data = this.pushData;
            ToastClickBridge bridge = (ToastClickBridge) clickHandler;
            WeakReference<PushClickListener> listener = bridge.manager.listener;
            if (listener != null && listener.get() != null) {
                bridge.manager.listener.get().onPushClicked(data);
            }
        }
    }

    /**
     * Declares no methods; onClick relies on the handler being a ToastClickBridge for the manager
     * it carries.
     */
    public interface ToastClickHandler {
    }

}
