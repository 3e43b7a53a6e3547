/*
 * Row of four invite buttons that all share the def scene. WhatsApp and Group both call
 * shareToWhatsApp, SMS calls shareToSms, and More posts a MoreShareTask to the main thread. Each
 * handled click then reports a matching event for invitePage.
 */
package org.melrador.downloader.activity.insta_rewards.tabbar;

import app.analytics.AnalyticsSdk;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;


import com.insta.rewards.R;

import app.apk.share.MoreShareTask;
import app.strings.StringRes;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng.Scene;

public class InviteTabBar extends LinearLayout implements View.OnClickListener {

    public InviteTabItem whatsAppTab;
    public InviteTabItem groupTab;
    public InviteTabItem smsTab;
    public InviteTabItem moreTab;

    /**
     * Inflates the layout into this view, then finds each item by id. Each item gets one drawable
     * for both states, a translated label and the same colour value for normal and selected.
     */
    public InviteTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.ir_tabbar_invite, this);

        final int normalColor = AndroidUtil.toOpaqueColor(0x9C9DA6);
        final int selectedColor = AndroidUtil.toOpaqueColor(0x9C9DA6);

        whatsAppTab = (InviteTabItem) findViewById(R.id.tab_whats);
        whatsAppTab.setup(R.drawable.tab_invite_whats, R.drawable.tab_invite_whats,
                StringRes.translate("WhatsApp"), normalColor, selectedColor);
        whatsAppTab.setOnClickListener(this);

        groupTab = (InviteTabItem) findViewById(R.id.tab_group);
        groupTab.setup(R.drawable.tab_invite_group, R.drawable.tab_invite_group,
                StringRes.translate("Group"), normalColor, selectedColor);
        groupTab.setOnClickListener(this);

        smsTab = (InviteTabItem) findViewById(R.id.tab_sms);
        smsTab.setup(R.drawable.tab_invite_sms, R.drawable.tab_invite_sms,
                StringRes.translate("SMS"), normalColor, selectedColor);
        smsTab.setOnClickListener(this);

        moreTab = (InviteTabItem) findViewById(R.id.tab_more);
        moreTab.setup(R.drawable.tab_invite_more, R.drawable.tab_invite_more,
                StringRes.translate("More"), normalColor, selectedColor);
        moreTab.setOnClickListener(this);
    }

    /**
     * v is compared by reference with the four tab items.
     */
    @Override
    public void onClick(View v) {

        Scene scene = Scene.def;
        // Calling getInstance here also sends the config request while shares is still empty.
        ShareMng.getInstance().getShare(scene);

        // The activity hosting this view is the one each share starts its intent or permission
        // request from.
        Activity activity = AndroidUtil.findActivityFromView(this);
        String event = null;

        if (v == whatsAppTab || v == groupTab) {

            ShareMng.getInstance().shareToWhatsApp(activity, scene);
            event = v == whatsAppTab ? "clickWhatsApp" : "clickGroup";
        }
        else if (v == smsTab) {

            ShareMng.getInstance().shareToSms(activity, scene);
            event = "clickSMS";
        }
        else if (v == moreTab) {

            AndroidUtil.runOnMainThread(new MoreShareTask(ShareMng.getInstance(), scene, activity));
            event = "clickMore";
        }

        // event stays null for a view that matches none of the tabs, so nothing is reported.
        if (! TextUtils.isEmpty(event)) {
            AnalyticsSdk.reportEvent(event, "invitePage", null, null);
        }

    }
}
