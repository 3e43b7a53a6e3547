/*
 * Runs the ready listener with the manager's isAllChannelsReady result. The check is made when run
 * executes, not when the dispatcher is built.
 */
package app.offerwall.task;

public class TaskListDispatcher implements Runnable {
    private final OfferWallTaskManager manager;
    private final OfferWallTaskManager.AllTasksReadyListener callback;

    public TaskListDispatcher(OfferWallTaskManager manager, OfferWallTaskManager.AllTasksReadyListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onAllTasksReady(manager.isAllChannelsReady());
    }
}
