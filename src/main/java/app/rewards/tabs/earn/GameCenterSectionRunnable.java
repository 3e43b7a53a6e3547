package app.rewards.tabs.earn;

import app.offerwall.task.TitleViewHolder;
import app.strings.StringRes;

/**
 * Creates the game center header and binds its lists to adapter sections 7 and 8.
 */
public class GameCenterSectionRunnable implements Runnable {

    public final EarnFragment fragment;

    public GameCenterSectionRunnable(EarnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Must exist before setGameCenterTasks runs, because that method inserts this object.
        fragment.gameCenterHeader = new TitleViewHolder.TitleBindingData(0, StringRes.translate("Game Center"));
        fragment.adapter.setSectionRows(7, fragment.gameCenterHeaders);
        fragment.adapter.setSectionRows(8, fragment.gameCenterTasks);
    }
}
