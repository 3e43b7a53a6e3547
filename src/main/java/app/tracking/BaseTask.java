package app.tracking;

import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask run with one Context. runInBackground does the work, on a thread named after the
 * task while it runs.
 */
public abstract class BaseTask<Params extends Context, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public final String name;

    public BaseTask(String name) {
        this.name = name;
    }

    public abstract Result runInBackground(Context context);

    @Override
    protected Result doInBackground(Params... params) {
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        thread.setName("adjoe-" + name);
        try {
            return runInBackground(params[0]);
        } finally {
            thread.setName(threadName);
        }
    }
}
