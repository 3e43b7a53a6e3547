/*
 * Shows one earnings card, either task or invite, with a title, an icon, a total value and a
 * "+today" amount. Each setter stores its value first and only writes to a TextView once
 * onFinishInflate has found it. onFinishInflate then reapplies the stored type, value and amount,
 * so callers may set them before or after inflation. Text size shrinks as the formatted number
 * grows longer.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages.earn.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.insta.rewards.R;

import app.strings.StringRes;

public class TitleCard extends LinearLayout {
    public enum ID {
        task, invite
    }

    public TextView valueView;
    public TextView amountView;
    public TextView titleView;
    public ImageView icon;
    public long value;
    public long amount;
    /**
     * Defaults to task, so a card whose type is never set still gets a title and an icon.
     */
    public ID cardType = ID.task;

    public TitleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ir_earn_title_card, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        amountView = findViewById(R.id.tv_today_amount);
        icon = findViewById(R.id.icon);
        valueView = findViewById(R.id.value);
        titleView = findViewById(R.id.title);
        setId(cardType);
        setValue(value);
        setAmount(amount);
    }

    public void setValue(long amount) {
        this.value = amount;
        if (valueView != null) {
            valueView.setText(value + "");
            // Size follows the character count: 5 gives 28, 1500 gives 18 and 12345678 gives 15,
            // while longer text keeps whatever size was set before.
            int len = valueView.getText().length();
            if (len <= 2) {
                valueView.setTextSize(28);
            } else if (len <= 7) {
                valueView.setTextSize(18);
            } else if (len <= 9) {
                valueView.setTextSize(15);
            } else {
                return;
            }
        }
    }

    public void setAmount(long amount) {
        this.amount = amount;
        if (amountView != null) {
            // The plus sign counts toward the length: 250 becomes "+250", four characters, size
            // 14, and 123456 becomes seven characters, size 10.
            amountView.setText("+" + amount);
            int len = amountView.getText().length();
            if (len <= 4) {
                amountView.setTextSize(14);
            } else if (len <= 7) {
                amountView.setTextSize(10);
            } else
                amountView.setTextSize(8);
        }
    }

    public void setId(ID cardType) {
        this.cardType = cardType;
        if (titleView != null) {
            if (cardType == ID.task) {
                titleView.setText(StringRes.translate("Task Amount"));
            } else if (cardType == ID.invite) {
                titleView.setText(StringRes.translate("Invite Amount"));
            }
        }
        if (icon != null) {
            // Any type other than task gets the invite icon.
            icon.setImageResource(this.cardType == ID.task ? R.drawable.ic_task_amount : R.drawable.ic_invite_amount);
        }
        // Reapplies value and amount so that the whole card is refreshed after a type change.
        setValue(value);
        setAmount(amount);

    }
}
