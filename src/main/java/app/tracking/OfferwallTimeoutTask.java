/*
 * Timer task that acts only while the boolean preference "ba", read through
 * SharedPreferencesProvider with default false, is false. It then posts a step to the activity's
 * UI thread that hides view h, shows d_5, unregisters receiver l and calls c(context). If c throws
 * AdjoeException, the step logs it and finishes the activity.
 */
package app.tracking;

import android.content.Context;
import android.view.View;

import io.adjoe.sdk.AdjoeActivity;
import io.adjoe.sdk.AdjoeException;
import io.adjoe.sdk.SharedPreferencesProvider;

import java.util.TimerTask;

import app.timing.Logger;

public class OfferwallTimeoutTask extends TimerTask {

  public final AdjoeActivity activity;
  public final Context context;

  public OfferwallTimeoutTask(final AdjoeActivity activity, final Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  public void run() {
    if (!SharedPreferencesProvider.i(context, "ba", false)) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          activity.h.setVisibility(View.GONE);
          activity.d_5.setVisibility(View.VISIBLE);
          activity.unregisterReceiver(activity.l);
          try {
            activity.c(context);
          } catch (AdjoeException e) {
            Logger.logInfo("Device error while loading offerwall");
            activity.finish();
          }
        }
      });
      // Runs on the timer's thread right after posting, so cancel on c_4 may happen before the
      // posted step runs.
      activity.c_4.cancel();
    }
  }
}
