/*
 * Creates the translated "Prime tasks" header and binds the prime header list and task list to
 * adapter sections 3 and 4. It must run before setPrimeTasks adds primeHeader.
 */
package app.rewards.tabs.earn;

import app.offerwall.task.TitleViewHolder;
import app.strings.StringRes;

public class PrimeSectionRunnable implements Runnable {

    public final EarnFragment fragment;

    public PrimeSectionRunnable(EarnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.primeHeader = new TitleViewHolder.TitleBindingData(0, StringRes.translate("Prime tasks"));
        fragment.adapter.setSectionRows(3, fragment.primeHeaders);
        fragment.adapter.setSectionRows(4, fragment.primeTasks);
    }
}
