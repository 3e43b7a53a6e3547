/*
 * Fragment showing the new-user reward popup. It inflates the layout and sizes the background
 * image from the screen width. It also shows the reward coin amount from IRDataMng and attaches
 * click listeners to the root view, the close icon and the claim button. The listener field is the
 * path those click handlers use to reach the rewards page.
 */
package app.newuser.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.animation.BaseFragment;
import com.insta.rewards.R;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

public class NewUserDialog extends BaseFragment {
    public ImageView closeButton, background;
    public TextView getFreeButton;
    /**
     * Must be a RewardsFragment.NewUserListener, or the claim and close buttons' casts fail.
     */
    public NewUserDialogListener listener;
    public TextView coinView;

    public interface NewUserDialogListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ir_frag_newuser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics come from the application's WindowManager, so width is the full display width in
        // pixels, not the fragment's own width.
        WindowManager windowManager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        getView().setOnClickListener(new SecondaryClickListener(this));

        closeButton = getView().findViewById(R.id.iv_close);
        background = getView().findViewById(R.id.background);
        getFreeButton = getView().findViewById(R.id.tv_get_free);
        ConstraintLayout mConstraintLayout = getView().findViewById(R.id.cl_newuser_dialog);
        closeButton.setOnClickListener(new ReturnClickListener(this));
        coinView = getView().findViewById(R.id.coin);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
        // Height is 1.5 times the screen width; for example, 720 px wide gives 1080 px tall.
        layoutParams.height = (int) (width * 1.5);
        background.setLayoutParams(layoutParams);
        background.setVisibility(View.VISIBLE);
        // The amount is read once, when the view is created; a later change to it shows only after
        // the view is rebuilt.
        coinView.setText("+ "+IRDataMng.INSTANCE().author.newUserRewardGold);
        getFreeButton.setOnClickListener(new NewUserClickListener(this));
    }
}
