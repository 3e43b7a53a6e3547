/*
 * Builds a list of inline-category tasks from every channel in the manager's tasksByChannel,
 * keeping one task per non-empty appId, and hands it to the callback with a null error.
 */
package app.offerwall.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class InlineTaskCollector implements Runnable {

    public final OfferWallTaskManager manager;
    public final OfferWallTaskManager.TaskCallback callback;

    public InlineTaskCollector(OfferWallTaskManager manager, OfferWallTaskManager.TaskCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<OWTask> tasks = new ArrayList<>();
        Map<String, OWTask> appTaskMap = new HashMap<>(); // filter by appId
        Set<String> channels = manager.tasksByChannel.keySet();
        for (String c : channels) {
            List<OWTask> taskList = manager.tasksByChannel.get(c);
            for (OWTask owTask : taskList) {
                // A task without an appId can't be keyed, so it is dropped even when it is inline.
                if (TextUtils.isEmpty(owTask.appId)) {
                    continue;
                }

                if (owTask.getCategory() == OWTask.Category.ow_inline) {
                    // A later task with the same appId overwrites an earlier one: two inline tasks
                    // for appId x in different channels leave only the one the HashMap iteration
                    // reaches last.
                    appTaskMap.put(owTask.appId, owTask);
                }
            }
        }

        tasks.addAll(appTaskMap.values());
        if (callback != null) {
            callback.onResult(tasks, null);
        }
    }
}
