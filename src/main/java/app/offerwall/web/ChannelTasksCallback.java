/*
 * Completes the task-data reply to the web page when a task query reports failure. Given a
 * non-empty task list, it uses BundleTasksCollector on the OfferWallTaskManager executor to gather
 * the tasks of each requested channel. Each task becomes a JSON object, and each channel's array
 * is stored under the channel name in the shared result object, the same object TaskDataRunnable
 * later sends. The onComplete runnable runs on every path, so the page always gets a reply, with
 * or without channel data.
 */
package app.offerwall.web;

import app.offerwall.task.BundleTasksCollector;
import app.offerwall.task.OfferWallTaskManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class ChannelTasksCallback implements OfferWallTaskManager.TaskFailCallback {
    public final Runnable onComplete;
    public final List channels;
    public final JSONObject result;

    public ChannelTasksCallback(OWWebActivity activity, Runnable runnable, List channels, JSONObject result) {
        this.onComplete = runnable;
        this.channels = channels;
        this.result = result;
    }

    @Override
    public void onFailed(List<OWTask> list, String s) {
        // An empty failure list skips collection and sends the result as it is.
        if (list == null || list.isEmpty()) {
            onComplete.run();
            return;
        }
        OfferWallTaskManager instance = OfferWallTaskManager.getInstance();
        List channelList = channels;
        OfferWallTaskManager.TaskMarker marker = new OfferWallTaskManager.TaskMarker() {
            // Receives a map from channel name to its tasks; a null or empty map leaves result
            // untouched but still calls onComplete.
            public void onResult(Map<String, List<OWTask>> taskss, String errMsg) {
                if (taskss != null && !taskss.isEmpty()) {
                    try {
                        Iterator i = taskss.keySet().iterator();

                        while(i.hasNext()) {
                            String channel = (String)i.next();
                            List<OWTask> tasks = taskss.get(channel);
                            JSONArray tasksData = new JSONArray();
                            Iterator i2 = tasks.iterator();

                            while(i2.hasNext()) {
                                OWTask task = (OWTask)i2.next();
                                JSONObject taskData = new JSONObject();
                                taskData.put("icon", task.icon);
                                taskData.put("coin", task.getCoins());
                                taskData.put("channel", task.bundleId);
                                taskData.put("offerId", task.offerId);
                                taskData.put("title", task.getTitle());
                                taskData.put("desc", task.brief);
                                // Enum fields are stored as their value fields, so the page
                                // receives plain values.
                                taskData.put("theme", task.getTheme().value);
                                taskData.put("state", task.getState().value);
                                JSONArray tagsData = new JSONArray();
                                // A task without tags still gets an empty tags array, so the key
                                // is always present.
                                if (task.tags != null && task.tags.size() > 0) {
                                    Iterator tagIterator = task.tags.iterator();

                                    while(tagIterator.hasNext()) {
                                        String tag = (String)tagIterator.next();
                                        tagsData.put(tag);
                                    }
                                }

                                taskData.put("tags", tagsData);
                                taskData.put("promotion", task.getPromotion());
                                taskData.put("clickId", task.clickId);
                                taskData.put("traceUrl", task.trackingURL);
                                // type and subtype are written only when the task parameter has a
                                // code; otherwise both keys are absent.
                                if (task.getParam().code != null) {
                                    taskData.put("type", task.getParam().code.value);
                                    taskData.put("subtype", task.getParam().typeVal);
                                }

                                tasksData.put(taskData);
                            }

                            // A JSONException midway keeps the channels already written into
                            // result and skips the rest.
                            result.put(channel, tasksData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after the map is handled, including when it was null, empty or JSON
                // building failed.
                onComplete.run();
            }
        };
        if (channelList != null && !channelList.isEmpty()) {
            instance.executor.execute(new BundleTasksCollector(instance, channelList, marker));
        } else {
            // With no channels the marker is called directly on this thread with a null map, so
            // onComplete still runs.
            marker.onResult(null, "readChannelsTasks but channels is empty");
        }
    }
}
