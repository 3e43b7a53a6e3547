/*
 * Shows the earn screen's task list as four sections: new user, prime, high bonus and game center.
 * Each section has a header list and a task list. Once the view exists, section runnables create
 * the headers and bind the lists to adapter sections 1 to 8. The fragment then registers for
 * task-manager and timer events. A reload message queries each channel and hands an adapter
 * refresh to the manager's executor; the query callbacks fill the lists through the set*Tasks
 * methods, which apply filterMode. A task-changed message rebinds that row and drops it once it is
 * complete, and timer code 1000 updates the timers of visible rows.
 */
package app.rewards.tabs.earn;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.insta.rewards.R;

import app.animation.BaseFragment;
import app.event.bus.EventBus;
import app.offerwall.task.OfferWallTaskManager;
import app.offerwall.task.TaskBindRunnable;
import app.offerwall.task.TaskViewHolder;
import app.offerwall.task.TitleViewHolder;
import app.rewards.list.TaskViewHolder.TaskRow;
import app.rewards.list.TaskListAdapter;
import app.timer.RegisterTask;
import app.timer.TimerManager;
import app.util2.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.OWTabView;

public class EarnFragment extends BaseFragment implements TaskListAdapter.TaskListHost, OWTabView.TabCallback, EventBus.EventReceiver {

    /**
     * Vertical, not reversed; onMeasure only delegates, so measuring is the same as in
     * LinearLayoutManager.
     */
    public static class EarnLayoutManager extends LinearLayoutManager {

        public EarnLayoutManager(Context context) {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    public RecyclerView taskList;
    public TaskListAdapter adapter;
    /**
     * Per section: a header row, a header list that holds it only when the section has tasks, and
     * a task list. They bind to adapter sections 1–8, header before tasks, in the order newer,
     * prime, bonus, game center.
     */
    public TitleViewHolder.TitleBindingData newerHeader;
    public List<TaskRow> newerHeaders = new ArrayList<TaskRow>();
    public List<TaskRow> newerTasks = new ArrayList<TaskRow>();
    public TitleViewHolder.TitleBindingData primeHeader;
    public List<TaskRow> primeHeaders = new ArrayList<TaskRow>();
    public List<TaskRow> primeTasks = new ArrayList<TaskRow>();
    public TitleViewHolder.TitleBindingData bonusHeader;
    public List<TaskRow> bonusHeaders = new ArrayList<TaskRow>();
    public List<TaskRow> bonusTasks = new ArrayList<TaskRow>();
    public TitleViewHolder.TitleBindingData gameCenterHeader;
    public List<TaskRow> gameCenterHeaders = new ArrayList<TaskRow>();
    public List<TaskRow> gameCenterTasks = new ArrayList<TaskRow>();

    /**
     * Mode.all lets every set*Tasks method fill its section; newer, prime, bonus or risk fill only
     * the matching section, and the rest stay empty.
     */
    public OWTabView.Mode filterMode = OWTabView.Mode.all;

    @Override
    public void onMessage(String id, Message msg) {
        if (id.equals("HN_OWTaskMng")) {
            if (msg.what == 0) {
                // task list is reloaded
                OfferWallTaskManager newerManager = OfferWallTaskManager.getInstance();
                // The channel names queried here must match the bundleId checks below and the
                // channels that set*Tasks writes into rows.
                newerManager.queryTask("newuser_Insta Rewards", null, new NewerTasksCallback(this));
                OfferWallTaskManager primeManager = OfferWallTaskManager.getInstance();
                primeManager.queryTask("primetask_Insta Rewards", null, new PrimeTasksCallback(this));
                OfferWallTaskManager bonusManager = OfferWallTaskManager.getInstance();
                bonusManager.queryTask("highbonus_Insta Rewards", null, new BonusTasksCallback(this));
                OfferWallTaskManager gameCenterManager = OfferWallTaskManager.getInstance();
                gameCenterManager.queryTask("GameCenter", null, new RiskTasksCallback(this));
                // The refresh is handed to the manager's executor instead of run inline;
                // refreshAdapter itself posts the rebuild to the main thread.
                OfferWallTaskManager.getInstance().executor.execute(new RefreshAdapterRunnable(this));
            }
            else if (msg.what == 1) {
                // a single task changed its state
                OWTask task = (OWTask) msg.obj;
                AndroidUtil.logLong("EarnView updateTask state1 " + task.getState().value + " channel:" + task.bundleId, false);

                // The bundleId selects which section's task list to search; an unknown channel is
                // logged and the message is dropped.
                List<TaskRow> tasks = null;
                if (task.bundleId.equals("newuser_Insta Rewards")) {
                    tasks = newerTasks;
                }
                else if (task.bundleId.equals("primetask_Insta Rewards")) {
                    tasks = primeTasks;
                }
                else if (task.bundleId.equals("highbonus_Insta Rewards")) {
                    tasks = bonusTasks;
                }
                else if (task.bundleId.equals("GameCenter")) {
                    tasks = gameCenterTasks;
                }
                else {
                    AndroidUtil.logLong("EarnView updateTask state3 " + task.getState().value, false);
                    return;
                }
                // Walks a snapshot, so changes to the section list made elsewhere during the loop,
                // such as a set*Tasks call, don't disturb the iteration.
                ArrayList<TaskRow> list = new ArrayList<TaskRow>();
                list.addAll(tasks);
                for (TaskRow r : list) {
                    // The cast holds because set*Tasks only puts TaskBindingData rows into task
                    // lists.
                    TaskViewHolder.TaskBindingData t = (TaskViewHolder.TaskBindingData) r;
                    // Rows match by offerId; only the first match is updated, then the loop
                    // breaks.
                    if (t.task.offerId.equals(task.offerId)) {
                        AndroidUtil.logLong("EarnView updateTask state2 " + task.getState().value, false);
                        t.task = task;
                        // The row is rebound on the main thread only when it still has a view
                        // holder.
                        if (t.taskView != null && t.taskView.get() != null) {
                            TaskViewHolder vh = t.taskView.get();
                            AndroidUtil.runOnMainThread(new TaskBindRunnable(t, vh));
                        }

                        if (task.getState() == OWTask.OWStage.State.complete) {
                            // A final copy is needed because tasks is reassigned above, and the
                            // anonymous runnable can capture only final locals.
                            final List<TaskRow> section = tasks;
                            AndroidUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    section.remove(t);
                                    refreshAdapter();
                                }
                            });
                            AndroidUtil.logLong("EarnView updateTask state3 " + task.getState().value, false);
                        }
                        break;
                    }
                }
            }
        }
        else if (id.equals("HN_Timer")) {
            // Gathers the rows of all four task lists into a new list, so the main-thread pass
            // below reads a fixed set of rows.
            if (msg.what == 1000) {
                List<TaskRow> obj = new ArrayList<TaskRow>();
                obj.addAll(primeTasks);
                obj.addAll(bonusTasks);
                obj.addAll(newerTasks);
                obj.addAll(gameCenterTasks);
                AndroidUtil.runOnMainThread(new EarnVisibilityRefresher(this, obj));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        taskList = (RecyclerView) rootView.findViewById(R.id.view_list);

        LinearLayoutManager llm = new EarnLayoutManager(getHostContext());
        taskList.setLayoutManager(llm);
        taskList.setNestedScrollingEnabled(true);

        // The adapter must exist before the section runnables run, since they call
        // fragment.adapter.setSectionRows. It is attached to the list only after the sections are
        // bound.
        adapter = new TaskListAdapter(getHostContext(), this);
        Runnable newerRun = new NewerSectionRunnable(this);
        Runnable primeRun = new PrimeSectionRunnable(this);
        Runnable bonusRun = new BonusSectionRunnable(this);
        Runnable gameCenterRun = new GameCenterSectionRunnable(this);
        // These create the headers; they must run before the reload below, because set*Tasks puts
        // those headers into the header lists.
        primeRun.run();
        bonusRun.run();
        newerRun.run();
        gameCenterRun.run();
        taskList.setAdapter(adapter);

        AndroidUtil.logLong("Handler regist HN_Balance, HN_PrimeTask", false);
        // Registered before the reload call below, so later manager messages also reach this
        // fragment.
        EventBus.getInstance().register("HN_OWTaskMng", this);
        EventBus.getInstance().register("HN_Timer", this);
        // Tasks that the manager loaded before this view was built are read as a reload would.
        onMessage("HN_OWTaskMng", Message.obtain(null, 0));
        TimerManager timerManager = TimerManager.getInstance();
        // The 1000 passed here is the same value that onMessage checks as msg.what for HN_Timer.
        timerManager.queue.execute(new RegisterTask(timerManager, 1000));
    }

    /**
     * Flattens the sections into adapter.rows in section order, then notifies a full change. For
     * example, sections with 1, 3, 0 and 2 rows give 6 rows. It runs on the main thread and does
     * nothing while adapter is null.
     */
    public void refreshAdapter() {
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    return;
                }
                adapter.rows.clear();
                for (TaskListAdapter.TaskSection section : adapter.sections) {
                    adapter.rows.addAll(section.rows);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears both newer lists. Then, for non-null tasks in mode all or newer, it adds the header
     * when there is at least one task, plus one row per task tagged with the newer channel. For
     * example, 3 tasks give 1 header row and 3 task rows. The adapter is not refreshed here.
     */
    public void setNewerTasks(List<OWTask> tasks) {
        newerTasks.clear();
        newerHeaders.clear();
        if (tasks != null && (filterMode == OWTabView.Mode.all || filterMode == OWTabView.Mode.newer)) {
            if (tasks.size() > 0) {
                newerHeaders.add(newerHeader);
            }
            for (OWTask task: tasks) {
                newerTasks.add(new TaskViewHolder.TaskBindingData(1, "newuser_Insta Rewards", task));
            }
        }
    }

    /**
     * The same rules as setNewerTasks, applied to the prime lists in modes all and prime.
     */
    public void setPrimeTasks(List<OWTask> tasks) {
        primeTasks.clear();
        primeHeaders.clear();
        if (tasks != null && (filterMode == OWTabView.Mode.all || filterMode == OWTabView.Mode.prime)) {
            if (tasks.size() > 0) {
                primeHeaders.add(primeHeader);
            }
            for (OWTask task: tasks) {
                primeTasks.add(new TaskViewHolder.TaskBindingData(1, "primetask_Insta Rewards", task));
            }
        }
    }

    /**
     * The same rules as setNewerTasks, applied to the bonus lists in modes all and bonus.
     */
    public void setBonusTasks(List<OWTask> tasks) {
        bonusTasks.clear();
        bonusHeaders.clear();
        if (tasks != null && (filterMode == OWTabView.Mode.all || filterMode == OWTabView.Mode.bonus)) {
            if (tasks.size() > 0) {
                bonusHeaders.add(bonusHeader);
            }
            for (OWTask task: tasks) {
                bonusTasks.add(new TaskViewHolder.TaskBindingData(1, "highbonus_Insta Rewards", task));
            }
        }
    }

    /**
     * The same rules as setNewerTasks, applied to the game center lists in modes all and risk.
     */
    public void setGameCenterTasks(List<OWTask> tasks) {
        gameCenterTasks.clear();
        gameCenterHeaders.clear();
        if (tasks != null && (filterMode == OWTabView.Mode.all || filterMode == OWTabView.Mode.risk)) {
            if (tasks.size() > 0) {
                gameCenterHeaders.add(gameCenterHeader);
            }
            for (OWTask task: tasks) {
                gameCenterTasks.add(new TaskViewHolder.TaskBindingData(1, "GameCenter", task));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the returned view.
        View root = inflater.inflate(R.layout.ir_earn_tasks, container, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated registers these again for a new view.
        EventBus.getInstance().unregister("HN_OWTaskMng", this);
        EventBus.getInstance().unregister("HN_Timer", this);
    }
}
