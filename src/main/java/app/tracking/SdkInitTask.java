/*
 * Runs SDK initialisation as an AsyncTask on the thread pool and reports the outcome to an
 * initialisation listener. start checks its arguments and claims the static initializing flag with
 * getAndSet, so only one task runs at a time. runInBackground first calls validateAndPrepare,
 * which checks the process, migrates legacy preference keys, may end early when already
 * initialised with matching properties, purges old error entries, writes options and starts a
 * session task and the device status service. It then calls the API client's initialize and the
 * follow-up tracking work. Each outcome becomes an InitResult, and onPostExecute updates both
 * static flags, sends an event and notifies the listener.
 */
package app.tracking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.timing.Logger;

import io.adjoe.sdk.Adjoe;
import io.adjoe.sdk.AdjoeClientException;
import io.adjoe.sdk.AdjoeException;
import io.adjoe.sdk.AdjoeInitialisationListener;
import io.adjoe.sdk.AdjoePackageInstallReceiver;
import io.adjoe.sdk.AdjoeParams;
import io.adjoe.sdk.AdjoeServerException;
import io.adjoe.sdk.DeviceStatusService;
import io.adjoe.sdk.SharedPreferencesProvider;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitTask extends BaseTask<Context, Void, SdkInitTask.InitResult> {
    /**
     * Written under key "h" through the content provider on every run that reaches the options
     * write in validateAndPrepare.
     */
    public final String sdkHash;
    public final AdjoeParams params;
    public final Adjoe.Options options;
    public final AdjoeInitialisationListener listener;
    /**
     * Wall-clock time at construction; onPostExecute subtracts it from the current time to send
     * the Duration value in both the success and the error event.
     */
    public final long startTimeMillis;

    /**
     * Shared by all instances: start sets it with getAndSet so a second start is rejected while it
     * is true, and it is cleared in every branch of onPostExecute or when the executor refuses the
     * task.
     */
    public static final AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Set to true only after a run that ends without an error; while true, validateAndPrepare may
     * skip the full initialisation when the stored properties still match.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public SdkInitTask(String sdkHash, Adjoe.Options options, AdjoeInitialisationListener listener) {
        super("init");
        this.sdkHash = sdkHash;
        this.options = options;
        this.listener = listener;

        // A missing parameter object is replaced by an empty built one and stored back on the
        // caller's options, so params is never null afterwards.
        if (options.e == null) {
            options.e = new AdjoeParams.Builder().build();
        }

        this.params = options.e;
        this.startTimeMillis = System.currentTimeMillis();

    }


 
    /**
     * A non-null result from validateAndPrepare ends the run right away; it covers both a wrong
     * process (with an error) and an already fresh initialisation (with no error), while null
     * means the API call should go ahead.
     */
    @Override
    public InitResult runInBackground(Context localContext) {

        try {
            InitResult validationResult = validateAndPrepare(localContext);
            if (validationResult != null) {
                return validationResult;
            }


            AppUtils.refreshState(localContext);

            // The first attempt passes false as the last argument; the result is not inspected, so
            // only an exception changes the flow.
            try {
                AdjoeApiClient.getInstance(localContext).initialize(
                        localContext,
                        options.userId,
                        false,
                        options.d,
                        params,
                        false,
                        false
                );
            } catch (ApiException apiException) {
                // Status 510 triggers exactly one retry with the last argument set to true; an
                // exception from that retry is not caught here and reaches the outer handlers, as
                // does any other status that is rethrown.
                if (apiException.statusCode == 510) {
                    AdjoeApiClient.getInstance(localContext).initialize(
                            localContext,
                            options.userId,
                            false,
                            options.d,
                            params,
                            false,
                            true
                    );

                } else {
                    throw apiException;
                }
            }

            AppUtils.afterInit(localContext);
            // The four keys are read in one provider query after initialisation, so they reflect
            // what the API call has just stored.
            SharedPreferencesProvider.d_2 flags = SharedPreferencesProvider.f(
                localContext,
                new SharedPreferencesProvider.c_2("i", "boolean"),
                new SharedPreferencesProvider.c_2("config_BestPlayOfferwall", "string"),
                new SharedPreferencesProvider.c_2("l", "int"),
                new SharedPreferencesProvider.c_2("bl", "boolean")
            );
            // Tracking work runs only when "i" is true and either usage permission is granted or
            // "bl" is true; a missing "l" reads as 0, which takes the synchronous
            // checkInstallState path on this thread, while any other value queues a ConfigSyncTask
            // labelled "cu" on the thread pool instead.
            if (flags.d("i", false)
                    && (AppUtils.hasUsagePermission(localContext)
                    || flags.d("bl", false))) {
                if (flags.a("l", 0) == 0) {
                    checkInstallState(localContext);
                } else {
                    ConfigSyncTask configSyncTask = new ConfigSyncTask("cu");
                    configSyncTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            localContext
                    );

                }
                // Runs in both branches above, after the install check or after queueing the
                // config task.
                AppDatabase.UsageTracker.start(localContext);
                final boolean isConfigBestUs =
                        "Allow".equals(
                        flags.c(
                            "config_BestPlayOfferwall",
                            ""
                        )
                    );
            }

        } catch (ApiException e) {
            String errMessage;
            Exception result;
            // Maps the API status to the exception type the listener receives, keeping the
            // ApiException as its cause: 0 becomes a client exception, 406 an AdjoeException whose
            // message is exactly "not available for this user", which onPostExecute compares by
            // string to skip the error report, and anything else a server exception.
            switch (e.statusCode) {
                case 0:
                    errMessage = "A client error occurred: " + e.getMessage();
                    result = new AdjoeClientException(errMessage, e);
                    break;
                case 406:
                    errMessage = "not available for this user";
                    result = new AdjoeException(errMessage, e);
                    break;
                default:
                    errMessage = "A server error occurred (HTTP " + e.statusCode + ")";
                    result = new AdjoeServerException(errMessage, e);
                    break;
            }
            return new InitResult(localContext, result);
        } catch (Exception e) {
            return new InitResult(localContext, e);
        }
        // A null error is what onPostExecute treats as success.
        return new InitResult(localContext, null);

    }

    /**
     * Returns an InitResult to end the run early, or null to let runInBackground continue with the
     * API call; every write in it goes through the same content provider insert path.
     */
    public InitResult validateAndPrepare(final Context localContext) {

        {
            String requestedProcess = options.applicationProcessName; // can be null
            String appPackageName = localContext.getPackageName(); // never null
            String currentProcessName = AppDatabase.UsageTracker.getCurrentProcessName(); // can be null
            // if the process name from the options has been set, then validate the current
            // process name against that, else validate against the default process name, which is
            // simply the package name. If the current process name cannot be determined, the
            // check fails.
            if (TextUtils.isEmpty(currentProcessName) ||
                    (TextUtils.isEmpty(requestedProcess)
                            ? !currentProcessName.equals(appPackageName)
                            : !currentProcessName.equals(requestedProcess))) {
                // The run ends here with an error result, so nothing is migrated or written when
                // called from another process.
                Logger.logInfo("Init() Method should only run on the main process");
                return new InitResult(localContext, new AdjoeException("init() method should only run on the main process. Please check documentation on adding processName to Adjoe.Options."));
            }
        }
        Logger.logInfo("Started initialization.");

        // get values from ContentProvider

        SharedPreferencesProvider.d_2 flags = SharedPreferencesProvider.f(
            localContext,
            new SharedPreferencesProvider.c_2("r", "boolean"),
            new SharedPreferencesProvider.c_2("config_BestPlayOfferwall", "string"),
            new SharedPreferencesProvider.c_2("g", "string"),
            new SharedPreferencesProvider.c_2("o", "boolean"),
            new SharedPreferencesProvider.c_2("bb", "string"),
            new SharedPreferencesProvider.c_2("bc", "string"),
            new SharedPreferencesProvider.c_2("bd", "int"),
            new SharedPreferencesProvider.c_2("bg", "long")
        );

        // check if legacy preferences need to be migrated
        if (Adjoe.getVersion() >= 11 && !flags.d("r", false)) {
            // Each legacy key that is found is copied to its short key and set to null in the same
            // ContentValues, so a single insert both moves the value and clears the old entry; "r"
            // is set to true at the end so later runs skip this block.
            try {
                ContentValues values = new ContentValues();
                // partner apps
                {
                    String pkgKey = "partner_apps_count_offerwall";
                    // -84653231 serves only as an absence marker, so only ints that are actually
                    // stored are moved; a stored value equal to the marker would be treated as
                    // absent.
                    int i = SharedPreferencesProvider.b(localContext, pkgKey, -84653231);
                    if (i != -84653231) {
                        values.put("a", i);
                        values.putNull(pkgKey);
                    }
                }
                // google advertising id
                {
                    String pkgKey = "gaid";
                    String s = SharedPreferencesProvider.g(localContext, pkgKey, null);
                    if (s != null) {
                        values.put("c", s);
                        values.putNull(pkgKey);
                    }
                }
                // user agent
                {
                    String pkgKey = "webview_user_agent";
                    String s = SharedPreferencesProvider.g(localContext, pkgKey, null);
                    if (s != null) {
                        values.put("d", s);
                        values.putNull(pkgKey);
                    }
                }
                // user uuid
                {
                    String pkgKey = "user_uuid";
                    String s = SharedPreferencesProvider.g(localContext, pkgKey, null);
                    if (s != null) {
                        values.put("f", s);
                        values.putNull(pkgKey);
                    }
                }
                // external user id
                {
                    String pkgKey = "external_user_id";
                    String s = SharedPreferencesProvider.g(localContext, pkgKey, null);
                    if (s != null) {
                        values.put("g", s);
                        values.putNull(pkgKey);
                    }
                }
                // Api Key
                {
                    String pkgKey = "api_key";
                    String s = SharedPreferencesProvider.g(localContext, pkgKey, null);
                    if (s != null) {
                        values.put("h", s);
                        values.putNull(pkgKey);
                    }
                }
                // tos accepted
                {
                    String pkgKey = "tos_accepted";
                    boolean b = SharedPreferencesProvider.i(localContext, pkgKey, false);
                    // Unlike most keys here, tos_accepted is always written, as false when absent,
                    // and its legacy key is always cleared.
                    values.put("i", b);
                    values.putNull(pkgKey);
                }
                // tos accepted date
                {
                    String pkgKey = "tos_accepted_date";
                    String s = SharedPreferencesProvider.g(localContext, pkgKey, null);
                    if (s != null) {
                        values.put("j", s);
                        values.putNull(pkgKey);
                    }
                }
                // tos accepted version
                {
                    String pkgKey = "tos_accepted_version";
                    int i = SharedPreferencesProvider.b(localContext, pkgKey, -84653231);
                    if (i != -84653231) {
                        values.put("k", i);
                        values.putNull(pkgKey);
                    }
                }
                // fraud status
                {
                    String pkgKey = "fraud_status";
                    int i = SharedPreferencesProvider.b(localContext, pkgKey, -84653231);
                    if (i != -84653231) {
                        values.put("m", i);
                        values.putNull(pkgKey);
                    }
                }
                // bundle version
                {
                    String pkgKey = "bundle_version";
                    int i = SharedPreferencesProvider.b(localContext, pkgKey, -84653231);
                    if (i != -84653231) {
                        values.put("n", i);
                        values.putNull(pkgKey);
                    }
                }
                // is daydreaming
                {
                    String pkgKey = "is_daydreaming";
                    boolean isDaydreaming = SharedPreferencesProvider.i(localContext, pkgKey, false);
                    values.put("o", isDaydreaming);
                    values.putNull(pkgKey);
                }
                // screen was off
                {
                    String pkgKey = "screen_was_off";
                    // screen_was_off falls back to true when absent, while the other booleans in
                    // this block fall back to false.
                    boolean screenWasOff = SharedPreferencesProvider.i(localContext, pkgKey, true);
                    values.put("p", screenWasOff);
                    values.putNull(pkgKey);
                }
                // last job run
                {
                    String pkgKey = "last_job_run";
                    // The long marker plays the same role as the int marker above, so an absent
                    // last_job_run is neither copied nor cleared.
                    long i = SharedPreferencesProvider.c(localContext, pkgKey, -263786244367L);
                    if (i != -263786244367L) {
                        values.put("q", i);
                        values.putNull(pkgKey);
                    }
                }
                values.put("r", true);
                long startMigrationTime = System.nanoTime();
                try {
                    ContentResolver contentResolver = localContext.getContentResolver();
                    AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
                    if (providerUri.get() == null) {
                        SharedPreferencesProvider.o(localContext);
                    }
                    // A failed insert is only reported, which leaves "r" unset, so the migration
                    // is attempted again on the next run.
                    contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), values);
                } catch (Exception e) {
                    SharedPreferencesProvider.m(localContext, "Editor#apply", e);
                }
                long timeForMigration = System.nanoTime() - startMigrationTime;
            } catch (Exception e) {

            }
        }

        // check flags

        if (SdkInitTask.initialized.get()) {
            // Only runs after a previous successful initialisation in this process, since
            // initialized is a static flag that is never persisted.
            final boolean isConfigBestUs =
                    "Allow".equals(
                        flags.c(
                            "config_BestPlayOfferwall",
                            ""
                        )
                    );
            // A repeated start is skipped only when the stored properties still match. That
            // requires options.userId to be null or equal to 'g', 'bd' to be exactly 42, and, when
            // options.d is set, its date and user to match 'bc' and 'bb'. Anything else falls
            // through to a full initialisation.
            boolean propertiesAreFresh
                    = options.userId == null || options.userId.equals(flags.c("g", null));
            if (flags.a("bd", 0) != 42) {
                propertiesAreFresh = false;
            }
            if (options.d != null) {
                // "bb" defaults to the empty string so the equals call below never meets a null; a
                // null options.d.a() then simply fails the match.
                String userUuid = flags.c("bb", "");
                Date expectedSignUpDate = AppUtils.parseDate(flags.c("bc", null));
                // Dates are compared with == first so that two nulls match; for example, a "bc"
                // that parses to null and options.d.b() returning null count as equal, while one
                // null and one set date make the properties stale.
                propertiesAreFresh
                        = propertiesAreFresh
                        && ((expectedSignUpDate == options.d.b()
                                || (expectedSignUpDate != null && expectedSignUpDate.equals(options.d.b()))) &&
                            userUuid.equals(options.d.a()));
            }
            // On a match only a config refresh is queued, and the null-error result skips the API
            // initialize while onPostExecute still reports success and sends init_finished.
            if (propertiesAreFresh) {
                // update config
                ConfigSyncTask configSyncTask = new ConfigSyncTask("cu");
                configSyncTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        localContext
                );
                Logger.logInfo("Already initialized.");
                return new InitResult(localContext, null);
            }
        }




        // delete error messages after 24 hours
        {
            // check whether error messages should be purged
            long lastErrorPurge = SharedPreferencesProvider.c(localContext, "v", 0L);
            // Purging happens at most once per 86400000 ms (24 hours), measured from the timestamp
            // in "v"; an unset "v" reads as 0, so the first run always purges.
            if (System.currentTimeMillis() - lastErrorPurge > 86400000L) {
                // purge old errors
                Map<String, String> errorMessages = SharedPreferencesProvider.n(localContext);
                ContentValues values = new ContentValues();
                for (Map.Entry<String, String> e : errorMessages.entrySet()) {
                    // Only keys starting with "__err" whose value is a millisecond timestamp older
                    // than 24 hours are cleared, e.g. a value from 25 hours ago gives 90000000 >
                    // 86400000; a non-numeric value makes Long.parseLong throw, which ends the run
                    // through runInBackground's generic catch.
                    if (e.getKey().startsWith("__err")
                            && System.currentTimeMillis() - Long.parseLong(e.getValue()) > 86400000L) {
                        values.putNull(e.getKey());
                        String key = e.getKey();

                        String value = e.getValue();

                    }
                }
                // "v" is updated even when no entry was old enough, so the next purge check waits
                // another full 24 hours.
                values.put("v", System.currentTimeMillis());
                long startMigrationTime = System.nanoTime();
                try {
                    ContentResolver contentResolver = localContext.getContentResolver();
                    AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
                    if (providerUri.get() == null) {
                        SharedPreferencesProvider.o(localContext);
                    }
                    contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), values);
                } catch (Exception e) {
                    SharedPreferencesProvider.m(localContext, "Editor#apply", e);
                }
                long timeForMigration = System.nanoTime() - startMigrationTime;
            }
        }

        ContentValues values = new ContentValues();
        // The SDK hash is written on every run that gets this far, replacing any earlier value
        // under "h".
        values.put("h", sdkHash);
        // record the time of the first initialization if not yet set
        {
            // "bg" is written only while it reads as 0, so the time of the first initialisation is
            // kept across later runs.
            if (flags.b("bg", 0L) == 0L) {
                values.put("bg", System.currentTimeMillis());
            }
        }
        // The name of options.b is stored under "s" only when it is set; a null leaves any earlier
        // value in place.
        if (options.b != null) {
            values.put("s", options.b.name());
        }
        long startOptionsWriting = System.nanoTime();
        try {
            ContentResolver contentResolver = localContext.getContentResolver();
            AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
            if (providerUri.get() == null) {
                SharedPreferencesProvider.o(localContext);
            }
            contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), values);
        } catch (Exception e) {
            SharedPreferencesProvider.m(localContext, "Editor#apply", e);
        }
        long timeForWritingOptions = System.nanoTime() - startOptionsWriting;
        // The session task is queued before the API initialize call in runInBackground, so both
        // can run at the same time on the thread pool.
        new SessionStartTask("s")
                .executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        localContext
                );
        try {
            // start to observe the device status
            final int SDK_INT = Build.VERSION.SDK_INT;
            final Intent intent = new Intent(localContext, DeviceStatusService.class);
            // On Android O and later the service is also bound through the application context
            // with BIND_AUTO_CREATE before startService is called on the given context.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                localContext
                        .getApplicationContext()
                        .bindService(
                                intent,
                                new DeviceStatusService.b_2(),
                                Context.BIND_AUTO_CREATE
                        );
            }
            localContext.startService(intent);

        } catch (Exception e) {
            // failures to start the service are ignored
        }
        // Null tells runInBackground to carry on with the API initialisation.
        return null;
    }

    /**
     * Runs on the main thread after the background work, updating both static flags before the
     * listener is told, so isInitialized already gives the final value inside the callback.
     */
    @Override
    public void onPostExecute(InitResult result) {
        super.onPostExecute(result);

        // The context is held weakly and may have been collected by now; without it no event or
        // error report can be sent.
        Context localContext = result.context.get();
        if (result.error == null) {
            initialized.set(true);
            initializing.set(false);
            Logger.logInfo("Initialized successfully.");

            // The success event carries only the elapsed time; a failure to send it is ignored and
            // does not affect the listener call.
            if (localContext != null) {
                JSONObject data = new JSONObject();
                try {
                    data.put("Duration", System.currentTimeMillis() - startTimeMillis);
                } catch (JSONException e) {

                }
                try {
                    AdjoeApiClient.getInstance(localContext).sendEvent(
                            localContext,
                            "init_finished",
                            "system",
                            null,
                            data,
                            params,
                            true
                    );
                } catch (AdjoeException ignore) {
                }
            }
            if (this.listener != null) {
                this.listener.onInitialisationFinished();
            }
        } else if (localContext == null) {
            // can't inform the server about anything in the absence of the context
            initialized.set(false);
            initializing.set(false);
            Logger.logInfo("Initialization failed with error \"" + result.error.getMessage() + "\".");
            if (this.listener != null) {
                this.listener.onInitialisationError(result.error);
            }
        } else {
            // With a live context the failure is sent as init_finished_error, with the message and
            // the duration in the two data objects.
            initialized.set(false);
            initializing.set(false);

            JSONObject dataLevel0 = new JSONObject();
            JSONObject dataLevel1 = new JSONObject();
            try {
                dataLevel0.put("ErrorMessage", result.error.getMessage());
                dataLevel1.put("Duration", System.currentTimeMillis() - startTimeMillis);
            } catch (JSONException e) {
            }
            try {
                AdjoeApiClient.getInstance(localContext).sendEvent(
                        localContext,
                        "init_finished_error",
                        "system",
                        dataLevel0,
                        dataLevel1,
                        params,
                        true
                );
            } catch (AdjoeException ignore) {
            }
            // The message check matches the text set for status 406 in runInBackground, so that
            // case and any error caused anywhere in its chain by Play Services availability,
            // timeouts, SSL handshake or connection failures are not reported.
            final boolean userNotAvailableException =
                    "not available for this user".equals(result.error.getMessage());
            if (!userNotAvailableException
                    && !isCausedBy(GooglePlayServicesNotAvailableException.class, result.error)
                    && !isCausedBy(GooglePlayServicesRepairableException.class, result.error)
                    && !isCausedBy(TimeoutException.class, result.error)
                    && !isCausedBy(SocketTimeoutException.class, result.error)
                    && !isCausedBy(SSLHandshakeException.class, result.error)
                    && !isCausedBy(ConnectException.class, result.error)) {
                // The report is tagged "init", given a fixed message, the MEDIUM level and the
                // error, and then f, c, b and e are called on it in that order.
                io.adjoe.sdk.z errorReport = io.adjoe.sdk.z.d("init");
                errorReport.b = "Error while initializing the SDK";
                errorReport.f = io.adjoe.sdk.z.a_2.MEDIUM;
                errorReport.d_5 = result.error;
                errorReport.f();
                errorReport.c();
                errorReport.b(localContext);
                errorReport.e(localContext);

            }
            if (this.listener != null) {
                this.listener.onInitialisationError(result.error);
            }
        }
    }

    /**
     * Checks if either the specified <code>throwable</code> or any of its causes (recursively)
     * matches the provided <code>exceptionClass</code>.
     *
     * @param exceptionClass the class to match the {@link Throwable} type
     * @param throwable      the {@link Throwable} object to match
     * @return <code>true</code> if a match is found, <code>false</code> otherwise
     */
    public static boolean isCausedBy(Class<? extends Throwable> exceptionClass, Throwable throwable) {
        // Walks the cause chain one step per call until a match or a null cause; isInstance(null)
        // is false, so a null throwable gives false. For example, a RuntimeException wrapping a
        // SocketTimeoutException matches on the second step.
        return exceptionClass.isInstance(throwable)
                || (throwable != null
                && isCausedBy(exceptionClass, throwable.getCause()));
    }

    /**
     * This method starts the initialization process on a background thread using an internal {@link AsyncTask}.
     * Concurrent calls are prevented, so it is safe to call, even if an initialization could already have been started.
     *
     * @param context The {@link Context} to start the initialization on. The initialization will take place on this context's process.
     * @param options a parameters to be sent to init with this query.
     *                {@link AdjoeParams.Builder}
     */
    public static void start(Context context,
                                String sdkHash,
                                Adjoe.Options options,
                                AdjoeInitialisationListener listener) {
        // A null options is replaced by defaults before the checks, so the task constructor can
        // always read its fields.
        if (options == null) {
            options = new Adjoe.Options();
        }
        // These argument checks report through the listener and return before the initializing
        // flag is touched, so a bad call never blocks a later valid one.
        if (context == null) {
            if (listener != null) {
                listener.onInitialisationError(new AdjoeException("context is null"));
            }
            return;
        }
        if (sdkHash == null) {
            if (listener != null) {
                listener.onInitialisationError(new AdjoeException("sdk hash is null"));
            }
            return;
        }
        if (sdkHash.isEmpty()) {
            if (listener != null) {
                listener.onInitialisationError(new AdjoeException("sdk hash is empty"));
            }
            return;
        }
        // atomically set new value of true and get the value before set
        if (SdkInitTask.initializing.getAndSet(true)) {
            // SdkInitTask.initializing was already true, so the task is already running
            Logger.logInfo("Already initializing.");
            if (listener != null) {
                listener.onInitialisationError(new AdjoeException("Already initializing."));
            }
            return;
        }
        // The task is created only after the flag has been claimed, and the constructor may change
        // options by filling in default parameters.
        AsyncTask<Context,Void,SdkInitTask.InitResult> task
                = new SdkInitTask(
                sdkHash,
                options,
                listener);
        try {
            // Any exception from the pre-initialisation step is ignored so that it never stops the
            // task from starting.
            PreInitializer.prepare(context);
        } catch (Exception ignore) {

        }
        try {

            task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    context
            );
        } catch (Exception e) {
            // If the executor refuses the task, the flag is cleared here, because onPostExecute
            // will never run to clear it.
            initializing.set(false);
            Logger.logInfo("Failed to start the initialization.");
            if (listener != null) {
                listener.onInitialisationError(e);
            }
        }
    }

    /**
     * @return true if Adjoe SDK was successfully initialized
     */
    public static boolean isInitialized() {
        return SdkInitTask.initialized.get();
    }

    /**
     * Refreshes state and the install receiver, then repeats that refresh together with a
     * synchronize call with true and usage collection, but only when "i" is true, the device runs
     * Android O or later and usage permission is granted; any exception is swallowed so the caller
     * continues.
     */
    public static void checkInstallState(Context context) {
        try {
            AppUtils.refreshState(context);

            // no Intent is available here, so null is passed
            AdjoePackageInstallReceiver.a(context, null);

            AppDatabase.UsageTracker.refresh(context);

            // Read again from the provider instead of being passed in, so the value is current
            // when this is called from elsewhere.
            boolean lastUploadedResult = SharedPreferencesProvider.i(context, "i", false);
            if (lastUploadedResult && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtils.hasUsagePermission(context)) {
                AppUtils.refreshState(context);
                AdjoePackageInstallReceiver.a(context, null);
                AdjoeApiClient.getInstance(context).synchronize(context, true);
                AppDatabase.UsageTracker usageTracker = AppDatabase.UsageTracker.getInstance();
                usageTracker.collectUsage(context);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Holds the context weakly so a finished task does not keep it alive; a null error means
     * success, including the early return for an already fresh initialisation.
     */
    public static class InitResult {
        public final WeakReference<Context> context;
        public final Exception error;

        public InitResult(Context localContext, Exception error) {
            this.context = new WeakReference<>(localContext);
            this.error = error;
        }
    }
}
