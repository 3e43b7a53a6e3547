/*
 * Fetches the SDK's remote configuration and turns the outcome into init success or failure.
 * requestConfig hands a ConfigResponseListener to Utils.requestInit. The listener checks the HTTP
 * status and body, parses a ConfigData, picks a cause string from its contents, and calls
 * onSuccess or onError. onSuccess stores the parsed config in KeyValueStore under "Config" before
 * it checks for a callback, so the store is updated even when none is set. Both outcome paths act
 * on InitManager only when a callback was set beforehand through setCallback.
 */
package com.talrinix.sdk.core.init;

import app.util2.AndroidUtil;
import android.text.TextUtils;

import app.init.ConfigCallback;
import app.init.ConfigSuccessTask;
import app.init.InitManager;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.util.charset.Charsets;
import app.config.model.AdConfig;
import app.config.model.ConfigData;
import app.config.model.ConfigRule;
import app.config.model.ConfigVersion;
import lib.timing.sdk.util.store.KeyValueStore;
import sdk.core.ads.utils.request.http.HttpResponse;
import app.report.ReportHelper;
import app.util.Utils;

import com.talrinix.sdk.utils.request.network.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public enum BTConfigRequest
{
    INSTANCE;
    
    private static final String TAG = BTConfigRequest.class.getSimpleName();
    /**
     * Set through setCallback. While it is null, onSuccess and onError skip logging, posting and
     * reporting, though onSuccess still stores the config.
     */
    private Callback mCallback;
    
    /**
     * Returns false only when at least one unit has type 0 and a positive depth while rules is
     * null or empty. Every other case returns true, including null or empty units. Example: units
     * [type 0 depth 2, type 1 depth 5] with no rules give list [2] and false; units [type 0 depth
     * 0] give an empty list and true.
     */
    private static boolean checkEndcard(final ConfigData configData) {
        final List<AdConfig> units = configData.units;
        if (units != null && !units.isEmpty()) {
            final ArrayList<Integer> list = new ArrayList<Integer>();
            for (final AdConfig adConfig : configData.units) {
                if (adConfig.type == 0) {
                    final int depth = adConfig.depth;
                    if (depth <= 0) {
                        continue;
                    }
                    list.add(depth);
                }
            }
            if (!list.isEmpty()) {
                final List<ConfigRule> rules = configData.rules;
                if (rules == null || rules.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
    
    private void onError(final String error) {
        final Callback mCallback = this.mCallback;
        if (mCallback != null) {
            Objects.requireNonNull((ConfigCallback) mCallback);
            Logger.logErrorWithTag(InitManager.TAG, "request config failed, error: " + error);
            InitManager.postInitError(error);
            ReportHelper.reportError(null, error, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
    }
    
    private void onSuccess(final ConfigData configData, final String cause) {
        KeyValueStore.Holder.INSTANCE.put("Config", configData);
        final Callback mCallback = this.mCallback;
        if (mCallback != null) {
            Objects.requireNonNull((ConfigCallback) mCallback);
            Logger.logInfoWithTag(InitManager.TAG, "request config success, cause: " + cause);
            // The success task runs on the main thread, so it may execute after this method
            // returns; cause is null when the config passed every check.
            AndroidUtil.runOnMainThread(new ConfigSuccessTask(cause));
        }
    }
    
    public void requestConfig(final String s) {
        try {
            // Only exceptions thrown synchronously while starting the request reach the catch
            // below; later failures arrive through ConfigResponseListener.
            Utils.requestInit(s, new ConfigResponseListener());
        }
        catch (Exception ex) {
            this.onError("Init Unknown Internal Error, " + ex.getLocalizedMessage());
            final String string = ex.toString();
            final String callerFileName = CallerInfo.getCallerFileName();
            ReportHelper.reportError(null, string, callerFileName, CallerInfo.getCallerMethodName());
        }
    }
    
    public void setCallback(final Callback mCallback) {
        this.mCallback = mCallback;
    }
    
    public class ConfigResponseListener implements Request.Callback
    {
        @Override
        public void onRequestFailed(final String s) {
            final String callerFileName = CallerInfo.getCallerFileName();
            ReportHelper.reportError(null, s, callerFileName, CallerInfo.getCallerMethodName());
            Logger.logErrorWithTag(BTConfigRequest.TAG, "request config error:" + s);
            BTConfigRequest.this.onError("Init Server Error, request config failed: " + s);
        }
        
        @Override
        public void onRequestSuccess(final HttpResponse httpResponse) {
            try {
                if (httpResponse.code != 200) {
                    Logger.logErrorWithTag(BTConfigRequest.TAG, "request config response code not 200 : " + httpResponse.code);
                    BTConfigRequest.this.onError("Init Server Error, request config response code:" + httpResponse.code);
                    return;
                }
                // Body bytes are decoded as UTF-8, and an empty result is treated as a server
                // error instead of being parsed.
                final String s = new String(Utils.getResponseBody(httpResponse), Charsets.UTF8);
                if (TextUtils.isEmpty(s)) {
                    Logger.logErrorWithTag(BTConfigRequest.TAG, "request config response data is null: " + s);
                    BTConfigRequest.this.onError("Init Server Error, request config response data invalid");
                    return;
                }
                Logger.logInfoWithTag(BTConfigRequest.TAG, "config response: " + s);
                final ConfigData config = Utils.parseConfig(s);
                // A non-null cause does not turn the result into an error: the config is still
                // stored and the success path runs with that cause. The checks run in order: null
                // units give "User was debarred", a missing info or empty info.key gives "UUID
                // empty", and a failed checkEndcard gives "Resource Config empty".
                String cause = null;
                if (config.units == null) {
                    cause = "User was debarred";
                }
                else {
                    final ConfigVersion info = config.info;
                    if (info != null && !TextUtils.isEmpty(info.key)) {
                        if (!checkEndcard(config)) {
                            cause = "Resource Config empty";
                        }
                    }
                    else {
                        cause = "UUID empty";
                    }
                }
                BTConfigRequest.this.onSuccess(config, cause);
            }
            catch (Exception ex) {
                Logger.logErrorWithTag(BTConfigRequest.TAG, "request config exception:" + ex);
                BTConfigRequest.this.onError("Init Server Error, request config exception: " + ex.getLocalizedMessage());
            }
            finally {
                // Runs on every path, including the early returns, so the response is always
                // closed.
                Utils.closeQuietly(httpResponse);
            }
        }
    }
    
    public interface Callback
    {
    }
}
