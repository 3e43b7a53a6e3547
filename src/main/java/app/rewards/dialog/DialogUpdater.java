/*
 * Refreshes a DownloadDialog's views once its reward task is known. With no task it hides the
 * description, price panel, coin icon and install price and re-anchors the app panel. With a task
 * it writes the reward as "+coins" into both price views. In either case it loads the download's
 * icon through Glide and sets the app name.
 */
package app.rewards.dialog;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.insta.rewards.R;

import app.text.StringUtil;
import app.util2.AndroidUtil;

public class DialogUpdater implements Runnable {

    public final DownloadDialog dialog;

    @Override
    public void run() {
        if (dialog.task == null) {
            dialog.descView.setVisibility(View.GONE);
            dialog.pricePanel.setVisibility(View.GONE);
            // With no task the price panel is gone. The app panel's top is then tied to the bottom
            // of the title, the same id that buildContent uses.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) dialog.appPanel.getLayoutParams();
            lp.topToBottom = R.id.title;
            dialog.appPanel.setLayoutParams(lp);
        } else {
            // getRewardCoins gives the number; for example 100 coins at promotion 1.5 with
            // getExpiredSeconds above 0 shows "+150".
            dialog.priceView.setText(
                    StringUtil.newBuilder("+").append(dialog.getRewardCoins()).toString()
            );
        }

        // Casts condition without a null check, so the dialog must have been built with a
        // DownloadTaskState.
        DownloadDialog.DownloadTaskState state = (DownloadDialog.DownloadTaskState) dialog.condition;

        if (state.download != null) {
            if (!TextUtils.isEmpty(state.download.key)) {
                AndroidUtil.logLong(StringUtil.newBuilder("DownloadTip app icon:").append(state.download.key).toString(), false);
                Glide.with(dialog.findViewById(android.R.id.content))
                        .load(state.download.key)
                        .into(dialog.appIcon);
            }
            dialog.appNameView.setText(state.download.name);
        }

        if (dialog.task == null) {
            dialog.coinIcon.setVisibility(View.GONE);
            dialog.installPriceView.setVisibility(View.GONE);
        } else {
            dialog.installPriceView.setText(
                    StringUtil.newBuilder("+").append(dialog.getRewardCoins()).toString()
            );
        }
    }

    public DialogUpdater(DownloadDialog dialog) {
        this.dialog = dialog;
    }
}
