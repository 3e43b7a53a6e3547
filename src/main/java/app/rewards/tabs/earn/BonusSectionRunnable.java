/*
 * Creates the translated "High bonus" header and binds the fragment's bonus header list and task
 * list to adapter sections 5 and 6. It must run before setBonusTasks, which adds bonusHeader.
 */
package app.rewards.tabs.earn;

import app.offerwall.task.TitleViewHolder;
import app.strings.StringRes;

public class BonusSectionRunnable implements Runnable {

    public final EarnFragment fragment;

    public BonusSectionRunnable(EarnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.bonusHeader = new TitleViewHolder.TitleBindingData(0, StringRes.translate("High bonus"));
        fragment.adapter.setSectionRows(5, fragment.bonusHeaders);
        fragment.adapter.setSectionRows(6, fragment.bonusTasks);
    }
}
