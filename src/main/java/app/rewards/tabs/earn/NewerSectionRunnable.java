/*
 * Creates the translated "New user" header and binds the newer header list and task list to
 * adapter sections 1 and 2. It must run before setNewerTasks adds newerHeader.
 */
package app.rewards.tabs.earn;

import app.strings.StringRes;

public class NewerSectionRunnable implements Runnable {

    public final EarnFragment fragment;

    public NewerSectionRunnable(EarnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.newerHeader = new app.offerwall.task.TitleViewHolder.TitleBindingData(0, StringRes.translate("New user"));
        fragment.adapter.setSectionRows(1, fragment.newerHeaders);
        fragment.adapter.setSectionRows(2, fragment.newerTasks);
    }
}
