package app.timing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with the application (MainActivity): counts the started activities, so foreground is
 * true while one is started, and tells the listeners when the app comes to the foreground or goes
 * to the background.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static ActivityTracker instance;

    public boolean foreground;
    public int startedCount;
    public final List<ForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            foreground = true;
            for (ForegroundListener listener : foregroundListeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            foreground = false;
            for (ForegroundListener listener : foregroundListeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
