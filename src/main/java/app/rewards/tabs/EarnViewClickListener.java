/*
 * Click listener created with an EarnView; clicks on the view arrive at onClick.
 */
package app.rewards.tabs;

import android.view.View;

import org.melrador.downloader.activity.insta_rewards.root.pages.EarnView;

public class EarnViewClickListener implements View.OnClickListener {

    public EarnViewClickListener(EarnView view) {
    }

    @Override
    public void onClick(View v) {

    }

}
