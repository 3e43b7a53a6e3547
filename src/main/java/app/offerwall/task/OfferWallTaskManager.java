/*
 * Holds the offer-wall tasks fetched from the server, keyed by channel both as lists and as
 * offerId maps, and records per channel whether its last fetch succeeded. Fetches go through
 * requestTasks or requestTaskForOffer to requestTaskList, whose response is parsed into OWTask
 * objects and handed to TaskBatchSync on the shared executor, while channel states move from NONE
 * to TRUE or FALSE. After a successful full-list fetch, TaskListDispatcher is queued, and if it
 * reports all ready, login and invite reports, a continuous sign-in check and an event follow.
 * Queries and state updates run as Runnables on the same executor and answer through TaskCallback.
 */
package app.offerwall.task;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

import app.api.request.ApiRequests;
import app.api.request.SignDataHandler;
import app.compat.SpUtils;
import app.config.model.ConfigData;
import app.config.model.ConfigVersion;
import lib.timing.sdk.util.store.KeyValueStore;
import app.event.bus.EventBus;
import app.settings.AppSettings;
import app.util.concurrent.SerialExecutor;
import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

public class OfferWallTaskManager {

    /**
     * Callback shape for a result grouped by channel name, with an error message as its second
     * argument.
     */
    public interface TaskMarker {
        void onResult(Map<String, List<OWTask>> tasks, String errMsg);
    }

    public interface AllTasksReadyListener {
        void onAllTasksReady(boolean allReady);
    }

    /**
     * NONE means no fetch for the channel has finished yet; TRUE and FALSE record whether the last
     * one succeeded.
     */
    public enum ChannelState {
        NONE, TRUE, FALSE
    }

    /**
     * Receives query, parsing, dispatching and reporting work; setChannelState is called directly
     * from the request callbacks rather than through it.
     */
    public SerialExecutor executor = new SerialExecutor();
    /**
     * Per-channel task lists; query methods return these same OWTask objects, so changing a
     * returned task changes the stored one.
     */
    public Map<String, List<OWTask>> tasksByChannel = new HashMap<>();
    /**
     * Same tasks as tasksByChannel, indexed by offerId within each channel; removeTask and
     * clearChannelTasks update both structures together.
     */
    public Map<String, Map<String, OWTask>> tasksByChannelOffer = new HashMap<>();
    /**
     * Starts at NONE for each registered channel and is read by isAllChannelsReady.
     */
    public Map<String, ChannelState> channelStates = new HashMap<>();
    public static OfferWallTaskManager instance;

    /**
     * Creation is guarded by the class lock, so two first callers get the same object.
     */
    public static OfferWallTaskManager getInstance() {
        synchronized (OfferWallTaskManager.class) {
            if (instance == null) {
                instance = new OfferWallTaskManager();
            }
        }
        return instance;
    }

    /**
     * With ChannelRisk "on" only "GameCenter" is registered; lookups in a channel that is not
     * registered find an empty list.
     */
    public OfferWallTaskManager() {
        List<String> channelList = null;
        // Channels are fixed at construction; a later change of ChannelRisk has no effect on this
        // instance.
        if (SpUtils.getDefault().getString("ChannelRisk").equals("on")) {
            channelList = Arrays.asList("GameCenter");
        } else {
            channelList = Arrays.asList("newuser_Insta Rewards",
                    "primetask_Insta Rewards",
                    "highbonus_Insta Rewards",
                    "fixed_Insta Rewards",
                    "recommend_Insta Rewards", "cumulative_Insta Rewards");
        }
        // Each channel gets an empty list, an empty offerId map and state NONE, so later get calls
        // on a registered channel never see null.
        for (String channel : channelList) {
            tasksByChannel.put(channel, new ArrayList<OWTask>());
            tasksByChannelOffer.put(channel, new HashMap<String, OWTask>());
            channelStates.put(channel, ChannelState.NONE);
        }
    }

    /**
     * Looks up the continuous sign-in task, then asks the server whether the user has signed in
     * and stores the flag in IRDataMng; with no such task nothing is sent.
     */
    public void checkContinuousSign() {
        querySignInTasks(OWTask.PrmSignIn.Type.continuous, new TaskCallback() {
            @Override
            public void onResult(List<OWTask> owTasks, String errMsg) {
                if (owTasks != null && owTasks.size() > 0) {
                    // querySignInTasks keeps at most one task, so index 0 is the only entry.
                    OWTask task = owTasks.get(0);
                    ApiRequests apiRequests = ApiRequests.getInstance();
                    String offerId = task.offerId;
                    String clickId = task.clickId;
                    ApiRequests.DataCallback signCallback = new ApiRequests.DataCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            if (data instanceof JSONObject) {
                                try {
                                    JSONObject signData = (JSONObject) data;
                                    // getBoolean throws when signInFlag is missing or not
                                    // convertible to boolean, which lands in the catch and leaves
                                    // the stored flag unchanged.
                                    boolean signed = signData.getBoolean("signInFlag");
                                    IRDataMng.INSTANCE().setSigned(signed);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    log("checkContinuousSign fail:" + e.toString());
                                }
                            } else {
                                log("checkContinuousSign fail with invalid data:" + data);
                            }
                        }

                        @Override
                        public void onRequestFailed(String msg) {
                            log("checkContinuousSign error:" + msg);
                        }
                    };
                    // Without a user id the request is not sent and the failure is only logged
                    // through signCallback.
                    if (TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
                        signCallback.onRequestFailed(String.format("requestSign fail for params uid:%s", apiRequests.userId));
                        return;
                    }
                    String url = AppSettings.baseUrl + "/api/new/task/continuous/sign/in/info/v9";
                    JSONObject postJson = new JSONObject();
                    try {
                        postJson.put("uid", ApiRequests.getInstance().userId);
                        postJson.put("clickId", clickId);
                        postJson.put("offerId", offerId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        signCallback.onRequestFailed("requestSign fail for params uid:" + apiRequests.userId
                                + " offerId:" + offerId + " clickId:" + clickId);
                        return;
                    }
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("uid", ApiRequests.getInstance().userId);
                    headers.put("token", ApiRequests.getInstance().token);
                    headers.put("sid", ApiRequests.getInstance().sessionId);
                    AndroidUtil.logLong("IRRequest requestSign url: " + url, false);
                    AndroidUtil.logLong("IRRequest requestSign json: " + postJson, false);
                    // the token is not written to the log
                    HashMap<String, String> loggedHeaders = new HashMap<>(headers);
                    loggedHeaders.put("token", "***");
                    AndroidUtil.logLong("IRRequest requestSign headers: " + loggedHeaders.toString(), false);
                    RequestBuilder.sendPost(url, headers, postJson, new SignDataHandler(apiRequests, signCallback));
                }
            }
        });
    }

    /**
     * Returns true once no registered channel is still NONE, so a channel whose fetch failed
     * counts as ready; with no channels it returns true.
     */
    public final boolean isAllChannelsReady() {
        Set<String> channels = channelStates.keySet();
        for (String channel : channels) {
            if (channelStates.get(channel) == ChannelState.NONE) {
                return false;
            }
        }
        return true;
    }

    public static void log(String msg) {
        AndroidUtil.logLong("OWTaskMng " + msg, false);
    }

    /**
     * Fetches task lists for the given channels with the uid taken from the stored Config; a
     * missing Config or an empty info key reports the failure to onFailCallback and sends nothing.
     * requestTaskList is called directly, not through the executor.
     */
    public void requestTasks(List<String> channels, final TaskFailCallback onFailCallback) {
        ConfigData locConfig = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
        if (locConfig == null) {
            log("reach config is null");
            if (onFailCallback != null) {
                onFailCallback.onFailed(null, "reach config is null");
            }
            return;
        }
        ConfigVersion userInfo = locConfig.info;
        if (userInfo == null || TextUtils.isEmpty(userInfo.key)) {
            log("requestTask user of config is invalid");
            if (onFailCallback != null) {
                onFailCallback.onFailed(null, "requestTask user of config is invalid");
            }
            return;
        }
        final String uid = userInfo.key;
        requestTaskList(uid, channels, null, onFailCallback);
    }

    /**
     * Fetches a single offer within one channel on the executor; empty arguments, a missing Config
     * or an empty uid only log and return, and the fetch passes null as its fail callback.
     */
    public void requestTaskForOffer(final String channel, final String offerId,
                                    final TaskFailCallback failCallback) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(offerId)) {
            log("requestTask params is empty");
            return;
        }
        ConfigData locConfig = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
        if (locConfig == null) {
            log("requestTask config is null");
            return;
        }
        ConfigVersion userInfo = locConfig.info;
        if (userInfo == null || TextUtils.isEmpty(userInfo.key)) {
            log("requestTask user of config is invalid");
            return;
        }
        final String uid = userInfo.key;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                requestTaskList(uid, Arrays.asList(channel), offerId, null);
            }
        });
    }

    /**
     * Requests the task list and, on success, parses it, marks every requested channel TRUE and,
     * for a full-list request (empty offerId), queues TaskListDispatcher; a failure marks the
     * channels FALSE.
     */
    @SuppressWarnings("unchecked")
    public final void requestTaskList(final String uid, final List<String> channels,
                                      final String offerId, final TaskFailCallback failCallback) {
        AndroidUtil.logLong("begin requestOWList channel:" + channels + " offerId:" + offerId, false);

        ApiRequests.getInstance().requestOwList(uid, channels, offerId,
                new ApiRequests.DataCallback() {
                    @Override
                    public void onSuccess(final Object data) throws JSONException {
                        AndroidUtil.logLong("end requestOWList channel:" + channels + " items:" + data.toString(), false);
                        // Failure is reported once per channel: a request for three channels calls
                        // failCallback three times.
                        if (!(data instanceof JSONArray)) {
                            for (String channel : channels) {
                                setChannelState(OfferWallTaskManager.this, channel, false);
                                if (failCallback != null) {
                                    failCallback.onFailed(null, "data invalid");
                                }
                            }

                            return;
                        }

                        JSONArray jsonTasks = (JSONArray) data;
                        // A missing bundleId or title is logged as an empty string.
                        for (int i = 0; i < jsonTasks.length(); i++) {
                            JSONObject jsonObject = jsonTasks.getJSONObject(i);
                            AndroidUtil.logLong("bundleId: " + jsonObject.optString("bundleId") + " appTitle:" + jsonObject.optString("title"), false);
                        }
                        // parseTasks reports its own errors; the channels are marked TRUE
                        // afterwards even if no task was parsed.
                        parseTasks(jsonTasks, failCallback);

                        for (String channel : channels) {
                            setChannelState(OfferWallTaskManager.this, channel, true);
                        }

                        // A single-offer fetch skips the follow-up reports and the event.
                        if (TextUtils.isEmpty(offerId)) {
                            onAllTasksReady(new AllTasksReadyListener() {
                                @Override
                                public void onAllTasksReady(boolean allReady) {
                                    AndroidUtil.logLong("onAllTasksReady " + allReady, false);
                                    // The login and invite reports and the sign check each queue
                                    // their work on the executor before event 4 is dispatched.
                                    if (allReady) {
                                        reportLoginTasks();
                                        reportInvitedTask();
                                        checkContinuousSign();
                                        EventBus.dispatchEvent("HN_OWTaskMng", 4);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestFailed(String msg) {
                        for (String channel : channels) {
                            setChannelState(OfferWallTaskManager.this, channel, false);
                            if (failCallback != null) {
                                failCallback.onFailed(null, msg);
                            }
                        }
                    }
                });
    }

    /**
     * Converts every element to an OWTask with Gson and queues TaskBatchSync with the batch; a
     * JSONException drops the whole batch, including tasks already converted, and an empty result
     * is reported as "tasks is empty".
     */
    private void parseTasks(JSONArray jsonTasks, final TaskFailCallback failCallback) {
        List<OWTask> taskList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonTasks.length(); i++) {
                // A new Gson is built for each element; a null result from fromJson is skipped
                // rather than stored.
                JSONObject jsonTask = (JSONObject) jsonTasks.get(i);
                OWTask task = new Gson().fromJson(jsonTask.toString(), OWTask.class);
                if (task != null) {
                    taskList.add(task);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String errInfo = e.toString();
            log(errInfo);
            if (failCallback != null) {
                failCallback.onFailed(null, errInfo);
            }
            return;
        }

        if (taskList.size() <= 0) {
            if (failCallback != null) {
                failCallback.onFailed(null, "tasks is empty");
            }
            return;
        }

        executor.execute(new TaskBatchSync(this, taskList, failCallback));
    }

    /**
     * Submitted after parseTasks has queued its TaskBatchSync for the same response.
     */
    private void onAllTasksReady(final AllTasksReadyListener listener) {
        executor.execute(new TaskListDispatcher(this, listener));
    }

    private void reportLoginTasks() {
        executor.execute(new TaskCollector(this, OWTask.Code.Login, new LoginTaskReporter(this)));
    }

    private void reportInvitedTask() {
        AndroidUtil.logLong("reportInvitedTask", false);
        executor.execute(new TaskCollector(this, OWTask.Code.Invite, new InvitedTaskReporter(this)));
    }

    /**
     * Removes an offer from the first channel, in HashMap iteration order, that holds it with a
     * removable code, then returns, so copies in later channels stay. Tasks with a protected code
     * are skipped and the search goes on to the next channel.
     */
    public static void removeTask(OfferWallTaskManager mng, final String offerId) {
        log("doRemoveTask offerId=" + offerId);
        Set<String> channels = mng.tasksByChannelOffer.keySet();
        for (String channel : channels) {
            OWTask task = mng.tasksByChannelOffer.get(channel).get(offerId);
            if (task == null) {
                continue;
            }
            OWTask.Code code = task.getParam().code;
            // sign-in, reward video, offer wall and interactive tasks are never removed
            if (!(code == OWTask.Code.SignIn || code == OWTask.Code.RewardVideo ||
                    code == OWTask.Code.OfferWall || code == OWTask.Code.Interactive)) {
                mng.tasksByChannelOffer.get(channel).remove(offerId);
                // List removal uses the task object found in the map, so the list must hold that
                // same object or one equal to it.
                mng.tasksByChannel.get(channel).remove(task);

                // The removal event is sent only when no channel is still NONE.
                if (mng.isAllChannelsReady()) {
                    EventBus.dispatchMessage("HN_OWTaskMng", 1, task);
                }
                return;
            }
        }
    }

    /**
     * Runs on the executor and answers through callback in four cases. No channel and no offerId
     * returns all tasks of all channels. No channel with an offerId returns the first match or an
     * empty list. A channel alone returns a copy of its list, empty if the channel is
     * unregistered. A channel with an offerId returns the match, or a null list with an error
     * message if absent.
     */
    public void queryTask(final String channel, final String offerId, final TaskCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<OWTask> tasks = new ArrayList<>();
                String errInfo = null;
                if (TextUtils.isEmpty(channel)) {
                    if (TextUtils.isEmpty(offerId)) {
                        Set<String> channels = tasksByChannel.keySet();
                        for (String c : channels) {
                            tasks.addAll(tasksByChannel.get(c));
                        }
                    } else {
                        OWTask owTask = null;
                        Set<String> channels = tasksByChannelOffer.keySet();
                        for (String c : channels) {
                            Map<String, OWTask> taskMap = tasksByChannelOffer.get(c);
                            if (taskMap.containsKey(offerId)) {
                                owTask = taskMap.get(offerId);
                                break;
                            }
                        }

                        if (owTask != null) {
                            tasks.add(owTask);
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(offerId)) {
                        tasks.addAll(tasksByChannel.getOrDefault(channel, new ArrayList<OWTask>()));
                    } else {
                        OWTask owTask = tasksByChannelOffer.getOrDefault(channel, new HashMap<String, OWTask>()).get(offerId);
                        if (owTask == null) {
                            // Only this branch reports not-found as an error; the channel-less
                            // offer lookup returns an empty list instead.
                            tasks = null;
                            errInfo = new StringBuilder().append("can't find task for channel:")
                                    .append(channel).append(" offerId:").append(offerId).toString();
                        } else {
                            tasks.add(owTask);
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(tasks, errInfo);
                }
            }
        });
    }

    /**
     * Filters the fixed channel down to the first SignIn task whose typeVal equals
     * signInType.value. callback is called without a null check and always gets a list, possibly
     * empty, plus the query's error, which is null for a channel-only query.
     */
    public void querySignInTasks(final OWTask.PrmSignIn.Type signInType,
                                 final TaskCallback callback) {
        TaskCallback onQueryResult = new TaskCallback() {
            @Override
            public void onResult(List<OWTask> owTasks, String errMsg) {
                List<OWTask> tasks = new ArrayList<>();
                if (owTasks != null) {
                    for (OWTask owTask : owTasks) {
                        if (owTask.getParam().code == OWTask.Code.SignIn &&
                                (owTask.getParam().typeVal == signInType.value)) {
                            tasks.add(owTask);
                            break;
                        }
                    }
                }

                callback.onResult(tasks, errMsg);
            }
        };
        // When only GameCenter is registered, this channel is missing and the result is an empty
        // list.
        queryTask("fixed_Insta Rewards", null, onQueryResult);
    }

    /**
     * Returns at most one task from the new-user channel matching taskCode; a taskType of 0 or
     * less matches any type, so taskType 0 returns the first task with that code, while taskType 3
     * also needs typeVal 3.
     */
    public void queryNewUserTask(final OWTask.Code taskCode, final int taskType, TaskCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<OWTask> tasks = new ArrayList<>();
                List<OWTask> newUserTasks = tasksByChannel.getOrDefault("newuser_Insta Rewards", new ArrayList<OWTask>());
                for (OWTask task : newUserTasks) {
                    if (task.getParam().code == taskCode &&
                            (taskType <= 0 || taskType == task.getParam().typeVal)) {
                        tasks.add(task);
                        break;
                    }
                }

                if (callback != null) {
                    callback.onResult(tasks, null);
                }
            }
        });
    }

    /**
     * An empty offerId answers at once on the calling thread with a null list and an error,
     * calling callback without a null check; otherwise the executor searches the channels and
     * returns the first match or an empty list.
     */
    public void queryTaskByOffer(final String offerId, final TaskCallback callback) {
        if (TextUtils.isEmpty(offerId)) {
            callback.onResult(null, "offerId is empty");
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<OWTask> tasks = new ArrayList<>();
                    Set<String> channels = tasksByChannelOffer.keySet();
                    for (String c : channels) {
                        OWTask task = tasksByChannelOffer.get(c).get(offerId);
                        if (task != null) {
                            tasks.add(task);
                            break;
                        }
                    }

                    if (callback != null) {
                        callback.onResult(tasks, null);
                    }
                }
            });
        }
    }

    /**
     * Queries the task, sets the new state on the first task with the given offerId whose state
     * differs, and sends message 1 with it. A task moved to complete is also passed to removeTask,
     * which may send its own message 1.
     */
    public void updateTaskState(final String channel, final String offerId, final OWTask.OWStage.State state) {
        TaskCallback onQueryResult = new TaskCallback() {
            @Override
            public void onResult(List<OWTask> tasks, String errMsg) {
                boolean isStateChanged = false;
                OWTask owTask = null;
                if (tasks != null) {
                    for (OWTask task : tasks) {
                        // The query can return several tasks (with no channel and no offerId it
                        // returns them all), so offerId is matched again here; a null offerId
                        // matches nothing.
                        if (task.offerId.equals(offerId)) {
                            if (task.getState() != state) {
                                isStateChanged = true;
                                task.setState(state);
                                owTask = task;
                                if (task.getState() == OWTask.OWStage.State.complete) {
                                    OfferWallTaskManager.removeTask(OfferWallTaskManager.this, task.offerId);
                                }
                                break;
                            }
                        }
                    }
                }

                if (isStateChanged) {
                    EventBus.dispatchMessage("HN_OWTaskMng", 1, owTask);
                }
            }
        };
        queryTask(channel, offerId, onQueryResult);
    }

    /**
     * Empties a channel's list and offerId map in place, keeping the channel registered and its
     * state unchanged; an empty or unknown channel is ignored.
     */
    public static void clearChannelTasks(OfferWallTaskManager mng, String channel) {
        if (!TextUtils.isEmpty(channel)) {
            List<OWTask> tasks = mng.tasksByChannel.get(channel);
            if (tasks != null) {
                tasks.clear();
            }

            Map<String, OWTask> taskMap = mng.tasksByChannelOffer.get(channel);
            if (taskMap != null) {
                taskMap.clear();
            }
        }
    }

    /**
     * Records the outcome of a fetch; an unregistered channel name is added as a new key.
     */
    public static void setChannelState(OfferWallTaskManager mng, String channel, boolean ok) {
        mng.channelStates.put(channel, ok ? ChannelState.TRUE : ChannelState.FALSE);
    }

    /**
     * Receives a query result; an error is signalled by a non-null errMsg, and queryTask's
     * not-found case also passes a null list.
     */
    public interface TaskCallback {
        void onResult(List<OWTask> tasks, String errMsg);
    }

    /**
     * Receives fetch failures; every call in this class passes a null task list.
     */
    public interface TaskFailCallback {
        void onFailed(List<OWTask> tasks, String errMsg);
    }
}
