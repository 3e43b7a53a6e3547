/*
 * Runs initialisation one caller at a time. The static initialize checks its inputs, claims the
 * INITIALIZING flag, may reuse an earlier success, stores the token through
 * SharedPreferencesProvider, then starts a task on AsyncTask.THREAD_POOL_EXECUTOR. runInBackground
 * performs the setup calls and wraps any failure, with a message picked by HTTP status, in an
 * InitResult instead of throwing. onPostExecute sets both static flags from that result, sends an
 * init_finished or init_finished_error event while the context is alive, and tells the listener.
 */
package app.tracking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import io.adjoe.protection.AdjoeProtectionLibrary;
import io.adjoe.sdk.Adjoe;
import io.adjoe.sdk.AdjoeClientException;
import io.adjoe.sdk.AdjoeException;
import io.adjoe.sdk.AdjoeInitialisationListener;
import io.adjoe.sdk.AdjoeParams;
import io.adjoe.sdk.AdjoeServerException;
import io.adjoe.sdk.SharedPreferencesProvider;
import io.adjoe.sdk.z;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.timing.Logger;

public class ProtectionInitTask extends BaseTask {

  /**
   * Static, so shared by every task in the process. INITIALIZED records the last finished outcome.
   * INITIALIZING is held from the claim in initialize until onPostExecute or a failed start
   * releases it.
   */
  public static AtomicBoolean INITIALIZED = new AtomicBoolean(false);
  public static AtomicBoolean INITIALIZING = new AtomicBoolean(false);

  public final Adjoe.Options options;
  public final AdjoeInitialisationListener listener;
  public final AdjoeParams params;
  public final long startTime;

  public ProtectionInitTask(final Adjoe.Options options,
      final AdjoeInitialisationListener listener) {
    super("pinit");
    this.options = options;
    this.listener = listener;
    // Fills in default params on the caller's options object itself, so later reads of options.e
    // see them.
    if (this.options.e == null) {
      this.options.e = new AdjoeParams.Builder().build();
    }
    params = options.e;
    this.startTime = System.currentTimeMillis();
  }

  @Deprecated
  public static void initialize(final Context context,
      final String token,
      final Adjoe.Options options,
      final String subId1,
      final String sourceId,
      final AdjoeInitialisationListener listener) {
    // Params are set on the options before the null-context check, so they are updated even when
    // the method returns early.
    final AdjoeParams params = AppDatabase.instance.createParams(subId1, sourceId);
    final Adjoe.Options actualOptions;
    if (options == null) {
      actualOptions = new Adjoe.Options();
    } else {
      actualOptions = options;
    }
    actualOptions.setParams(params);
    // Returns before touching either flag, so a null context cannot leave INITIALIZING held.
    if (context == null) {
      if (listener != null) {
        listener.onInitialisationError(new AdjoeException("context is null"));
      }
      return;
    }
    ProtectionInitTask task = new ProtectionInitTask(actualOptions, listener);
    try {
      ErrorReporter.register(context);
    } catch (Exception e) {
      // ignore
    }
    // getAndSet claims the flag atomically: of two racing callers only one sees false and goes on.
    // Each later exit that does not start the task must clear it, as the reuse branch and the
    // failed start below do; otherwise no later call could start.
    if (INITIALIZING.getAndSet(true)) {
      Logger.logInfo("Already initializing protection.");
      if (listener != null) {
        listener.onInitialisationError(new AdjoeException("already initializing protection"));
      }
      return;
    }
    Logger.logInfo("Started protection initialization.");
    // Earlier success is reused only when userId is null or equals the stored preference "g". Otherwise
    // initialisation runs again.
    if (INITIALIZED.get()) {
      if (actualOptions.userId == null
          || actualOptions.userId
          .equals(SharedPreferencesProvider
              .g(context, "g",
                  null))) {
        Logger.logInfo("Already initialized protection.");
        if (listener != null) {
          listener.onInitialisationFinished();
        }
        INITIALIZING.set(false);
        return;
      }
    }
    // store the token and campaign type through the preferences provider
    ContentValues values = new ContentValues();
    values.put("h", token);
    final Adjoe.CampaignType campaignType = actualOptions.b;
    if (campaignType != null) {
      values.put("s", campaignType.name());
    }
    System.nanoTime();
    try {
      ContentResolver contentResolver = context.getContentResolver();
      AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
      // When the provider URI is unset, o(context) is called first. If it is still null
      // afterwards, building the URI throws, and the catch below handles it.
      if (providerUri.get() == null) {
        SharedPreferencesProvider.o(context);
      }
      contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), values);
    } catch (Exception ex) {
      // A failed write goes to m and does not stop the task from starting.
      SharedPreferencesProvider.m(context, "Editor#apply", ex);
    }
    System.nanoTime();
    try {
      // If starting the task throws, the flag is released here and the error goes to the listener.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    } catch (Exception e) {
      INITIALIZING.set(false);
      Logger.logInfo("Failed to start the protection initialization.");
      if (listener != null) {
        listener.onInitialisationError(e);
      }
    }
  }

  /**
   * Runs the setup steps in order and turns every Exception into an InitResult error instead of
   * throwing, so onPostExecute can cast its argument to InitResult.
   */
  @Override
  public Object runInBackground(final Context context) {
    try {
      AppUtils.refreshState(context);
      AdjoeApiClient.getInstance(context)
          .initialize(context, options.userId, true, options.d, params, false,
              false);
      AdjoeProtectionLibrary.setTosAccepted(context, true);
      AppUtils.afterInit(context);
      return new InitResult(context, null);
    } catch (ApiException e) {
      // Status 0 becomes an AdjoeClientException. 406 becomes an AdjoeException with the fixed
      // text checked in onPostExecute. Any other status, such as 503, becomes an
      // AdjoeServerException reading "A server error occurred (HTTP 503)".
      final int statusCode = e.statusCode;
      // error handling
      if (statusCode == 0) {
        // a client side error
        return new InitResult(context, new AdjoeClientException(
            "A client error occurred: " + e
                .getMessage(), e));
      } else if (statusCode == 406) {
        return new InitResult(context, new AdjoeException("not available for this user", e));
      } else {
        // any other error
        return new InitResult(context, new AdjoeServerException(
            "A server error occurred (HTTP "
                + statusCode + ")", e));
      }
    } catch (Exception e) {
      return new InitResult(context, e);
    }
  }

  @Override
  public void onPostExecute(final Object o) {
    InitResult taskResult = (InitResult) o;
    // The context is held weakly and may already be gone. Then no event is sent, but the flags and
    // the listener are still handled.
    Context context = taskResult.contextRef.get();
    Exception exception = taskResult.error;
    if (exception == null) {
      // INITIALIZED is set before INITIALIZING is cleared, so a caller that gets past the claim
      // afterwards already sees success.
      INITIALIZED.set(true);
      INITIALIZING.set(false);
      Logger.logInfo("Initialized protection successfully.");
      if (context != null) {
        final JSONObject additionalInformation = new JSONObject();
        try {
          // Elapsed milliseconds since construction, such as 1200 when the task finished 1.2
          // seconds after it was built.
          additionalInformation.put("Duration", System.currentTimeMillis() - startTime);
        } catch (JSONException e) {
          // ignore
        }
        try {
          final AdjoeApiClient apiClient = AdjoeApiClient.getInstance(context);
          apiClient.sendEvent(context, "init_finished", "system",
              null,
              additionalInformation, params, true);

        } catch (Exception e) {
          // fail silently if something goes wrong here
        }
      }
      if (listener != null) {
        listener.onInitialisationFinished();
      }
    } else {
      INITIALIZED.set(false);
      INITIALIZING.set(false);
      Logger.logInfo(
          "Protection initialization failed with error \"" + exception
              .getMessage() + "\".");
      if (context != null) {
        final JSONObject event = new JSONObject();
        final JSONObject additionalInformation = new JSONObject();
        try {
          event.put("ErrorMessage", exception.getMessage());
          additionalInformation.put("Duration", System.currentTimeMillis() - startTime);
        } catch (JSONException e) {
          // ignore
        }
        try {
          final AdjoeApiClient apiClient = AdjoeApiClient.getInstance(context);
          apiClient.sendEvent(context, "init_finished_error",
              "system",
              event, additionalInformation, params, true);
        } catch (Exception e) {
          // fail silently if something goes wrong here
        }
        // Compares against the exact text built for status 406 in runInBackground, so changing
        // only one of the two strings would send 406 failures to this report too.
        if (!"not available for this user".equals(exception.getMessage())) {
          z report = z.d("init");
          report.b = "Error while initializing protection";
          report.d_5 = exception;
          report.f();
          report.c();
          report.b(context);
          report.e(context);
        }
      }
      if (listener != null) {
        listener.onInitialisationError(exception);
      }
    }
  }

  /**
   * True after this task's success, or when SdkInitTask.isInitialized() returns true.
   */
  public static boolean isProtectionReady() {
    return INITIALIZED.get() || SdkInitTask.isInitialized();
  }

  public static class InitResult {

    /**
     * Weak, so a result waiting to be delivered does not keep the context alive.
     */
    public final WeakReference<Context> contextRef;
    public final Exception error;

    public InitResult(final Context context, final Exception error) {
      this.contextRef = new WeakReference<>(context);
      this.error = error;
    }
  }

}
