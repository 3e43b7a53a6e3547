/*
 * Hands a config request for the stored app key to Scheduler.executor, so the checks and lookups
 * in InitManager.RequestConfigTask run off the calling thread.
 */
package app.init;

import app.timing.Scheduler;

import java.util.concurrent.Executor;

/**
 * 将配置请求任务交给线程池执行
 */
public final class ConfigRequestStarter implements Runnable {
    public final String appKey;
    @Override
    public void run() {
        String key = this.appKey;
        Executor executor = Scheduler.executor;
        Runnable runnable = new InitManager.RequestConfigTask(key);
        executor.execute(runnable);
    }

    public ConfigRequestStarter(String appKey) {
        this.appKey = appKey;
    }
}
