package app.ads.identifier;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.report.ReportHelper;
import app.timing.CallerInfo;
import app.timing.Logger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 广告服务ServiceConnection
 *
 * 只能取一次已连接的IBinder。
 *
 */

public final class AdServiceConnection implements ServiceConnection {
    /**
     * Capacity 1, so at most one binder waits here. A second put blocks until the first binder is
     * taken.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
    public boolean connectionUsed = false;

    public AdServiceConnection(AdIdPlaceholder placeholder) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (Throwable e) {
            Logger.logDebugWithThrowable("AdvertisingIdClient", e);
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // do nothing
    }

    /**
     * Blocks until onServiceConnected queues a binder. Only the first call per instance proceeds;
     * later calls throw IllegalStateException. Connection callbacks arrive on the main thread, so
     * waiting there never returns.
     */
    public IBinder takeBinder() throws InterruptedException {
        if (connectionUsed) {
            throw new IllegalStateException();
        }
        connectionUsed = true;

        return binderQueue.take();
    }
}
