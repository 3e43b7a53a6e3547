/*
 * WorkManager worker whose doWork returns Result.success() at once, without doing any work.
 */
package app.tracking;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BackgroundWorker extends Worker {

  public BackgroundWorker(final Context context, final WorkerParameters workerParameters) {
    super(context, workerParameters);
  }

  @Override
  public Result doWork() {
    return Result.success();
  }

}
