/*
 * Asks the user to grant usage access in a popup built from the permissions_dialog layout, with
 * all texts passed through StringRes.translate. The host given to the constructor doubles as the
 * listener: Allow calls its onShow and No thanks calls its onHide. Either tap then dismisses the
 * popup. The showing and each choice are reported to analytics.
 */
package app.rewards.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.insta.rewards.R;

import app.dialog.popup.PopupDialog;
import app.rewards.lifecycle.PageLifecycle;
import app.strings.StringRes;
import app.analytics.AnalyticsSdk;

public class UsagePermissionDialog extends PopupDialog implements View.OnClickListener {
    public PageLifecycle permissionListener;

    @Override
    public void buildContent() {
        setContentView(R.layout.permissions_dialog);

        TextView titleView = findViewById(R.id.tv_insta_rewards_title);
        TextView messageView = findViewById(R.id.cl_app_message);
        TextView permsTitle = findViewById(R.id.tv_permission_title);
        TextView cancelView = findViewById(R.id.tv_thanks);
        TextView confirmView = findViewById(R.id.tv_allow);

        UsagePermissionParams params = (UsagePermissionParams) super.condition;
        titleView.setText(StringRes.translate("Permit Usage Access"));
        permsTitle.setText(StringRes.translate("Usage Access"));
        messageView.setText(StringRes.translate("We need to access usage stats of your games so can track the time you play.otherwise\uff0cyou can not collect units"));
        confirmView.setText(StringRes.translate("Allow"));
        cancelView.setText(StringRes.translate("No thanks"));
        // Both buttons share this listener; onClick tells them apart by id.
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public static class UsagePermissionParams extends PopupCondition {
    }

    public UsagePermissionDialog(Context context, PopupCondition param, PopupHost host) {
        super(context, param, host);
        // The host is cast to PageLifecycle, so a non-null host that does not implement it throws
        // ClassCastException here. A null host leaves the listener null, which onClick tolerates.
        permissionListener = (PageLifecycle) host;
    }

    @Override
    public void onClick(View view) {
        // Any view other than Allow counts as declining; within this class, only the No thanks
        // view is also wired to this listener.
        if (view.getId() == R.id.tv_allow) {
            AnalyticsSdk.reportEvent("clickAllowButton", "app", null, null);
            if (permissionListener != null) {
                permissionListener.onShow();
            }
        } else {
            AnalyticsSdk.reportEvent("clickNoThanksButton", "app", null, null);
            if (permissionListener != null) {
                permissionListener.onHide();
            }
        }
        // Dismissal follows either choice, after the listener has been called.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The show event is reported only after super.show() returns.
        AnalyticsSdk.reportEvent("showUsePermission", "app", null, null);
    }
}
