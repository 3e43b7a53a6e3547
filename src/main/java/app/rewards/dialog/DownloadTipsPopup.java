/*
 * Builds a bottom-anchored download notice inside a PopupWindow. The constructor assembles a
 * rounded 48dp panel that holds an icon, a title, a "VIEW >" button and a close icon. It then
 * sizes the window to fit the panel plus its bottom offset. Tapping the button reports analytics,
 * opens the download page and dismisses; tapping close reports and dismisses. The
 * showAsDropDown(View) override refuses to show twice and reports each real showing, and
 * sourcePage is read only when the button is tapped, so callers may set it after construction.
 */
package app.rewards.dialog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.insta.rewards.R;

import app.util2.AndroidUtil;
import app.webview3.BridgeLayout;
import app.analytics.AnalyticsSdk;
import org.melrador.downloader.activity.insta_rewards.download.DownLoadActivity;

public class DownloadTipsPopup extends PopupWindow {
    @SuppressLint("ResourceType")
    public DownloadTipsPopup(Context context, int bottomMargin, boolean ignoreNavigate) {
        BridgeLayout root = new BridgeLayout(context);

        // 48dp in pixels; this one value sets both the panel height and the base of the window
        // height.
        int height = AndroidUtil.dpToPx(context, 48);
        LinearLayout popupPanel = new LinearLayout(context);
        RelativeLayout.LayoutParams popupPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        int nbh = ignoreNavigate ? AndroidUtil.getNavigationBarHeight() : 0;
        popupPanelParams.bottomMargin = nbh + bottomMargin;
        popupPanelParams.leftMargin = AndroidUtil.dpToPx(context, 12);
        popupPanelParams.rightMargin = AndroidUtil.dpToPx(context, 12);
        popupPanel.setLayoutParams(popupPanelParams);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AndroidUtil.dpToPx(context, 12));
        drawable.setColor(AndroidUtil.toOpaqueColor(0x222222));
        popupPanel.setBackground(drawable);
        // Elevation exists only from Lollipop on; older devices get just the flat rounded
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupPanel.setElevation(AndroidUtil.dpToPx(context, 4));
        }
        popupPanel.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AndroidUtil.dpToPx(context, 24), AndroidUtil.dpToPx(context, 24));
        iconParams.leftMargin = AndroidUtil.dpToPx(context, 16);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_download);
        iconView.setLayoutParams(iconParams);
        popupPanel.addView(iconView);

        // MATCH_PARENT with weight 1 in a horizontal LinearLayout gives the title whatever width
        // the icon, button and close icon leave over.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.weight = 1;
        tvParams.leftMargin = AndroidUtil.dpToPx(context, 8);
        tvParams.rightMargin = AndroidUtil.dpToPx(context, 8);
        TextView titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setText("Task is Downloading...");
        titleView.setTextColor(AndroidUtil.toOpaqueColor(0xffffff));
        titleView.setLayoutParams(tvParams);
        popupPanel.addView(titleView);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(AndroidUtil.dpToPx(context, 70), AndroidUtil.dpToPx(context, 28));
        textParams.rightMargin = AndroidUtil.dpToPx(context, 8);
        TextView textView = new TextView(context);
        textView.setLayoutParams(textParams);
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(AndroidUtil.dpToPx(context, 14));
        drawable1.setColor(AndroidUtil.toOpaqueColor(0xaf66));
        textView.setBackground(drawable1);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setGravity(Gravity.CENTER);
        textView.setText("VIEW >");
        textView.setTextColor(AndroidUtil.toOpaqueColor(0xffffff));
        textView.setTextSize(14);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.logLong("onClick pomp", false);
                AnalyticsSdk.reportEvent("clickDownloadTips", "downloadtips", null, null);
                DownLoadActivity.launch();
                // sourcePage is read at tap time, so it carries whatever the caller assigned after
                // building the popup, or null if nothing was assigned.
                AnalyticsSdk.reportEvent("showMyFilesPage", "myfilesPage", sourcePage, null);
                dismiss();
            }
        });
        popupPanel.addView(textView);

        LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(AndroidUtil.dpToPx(context, 40), AndroidUtil.dpToPx(context, 40));
        textParams2.rightMargin = AndroidUtil.dpToPx(context, 4);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_close_3);
        imageView.setLayoutParams(textParams2);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsSdk.reportEvent("clickCloseButton", "downloadtips", null, null);
                dismiss();
            }
        });
        popupPanel.addView(imageView);

        root.addView(popupPanel);
        root.setGravity(Gravity.BOTTOM);

        setContentView(root);
        // Window height = panel height + bottom offset + optional navigation bar. For example, at
        // density 3 with bottomMargin 108px and a 126px bar, 144 + 108 + 126 = 378px. The root's
        // bottom gravity keeps the panel at the lower edge of that box.
        setHeight(height + bottomMargin + (ignoreNavigate ? AndroidUtil.getNavigationBarHeight() : 0));
        setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        // Not focusable and not outside-touchable: the popup takes no key focus, and touches
        // outside it neither reach it nor dismiss it.
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.take_photo_anim);
    }

    @Override
    public void showAsDropDown(View parent) {
        // Returning early while the popup is showing prevents a second placement and a duplicate
        // show event for the same display.
        if (isShowing()) return;
        // Delegates to the four-argument overload with zero offsets and centre gravity relative to
        // the anchor.
        showAsDropDown(parent, 0, 0, Gravity.CENTER);
        AnalyticsSdk.reportEvent("showDownloadTips", "downloadtips", null, null);
    }

    public String sourcePage;
}
