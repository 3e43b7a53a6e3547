/*
 * Validates an app key and the environment, obtains a device id and then requests remote config,
 * tracking init state per tag. RequestConfigTask runs on an executor: it stores the key and checks
 * required permissions and the network. A failure is posted through postInitError to
 * ConfigFailTask on the main thread. Otherwise it fetches the install referrer and the advertising
 * id, and the device-id callback issues the config request. The static fields initTag,
 * initStartTime and pendingCallback are shared with the success and failure tasks, which measure
 * their logged cost and the event dur from initStartTime.
 */
package app.init;

import app.util2.AndroidUtil;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.report.ReportHelper;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.InstallReferrerHelper;
import app.timing.Logger;
import lib.timing.sdk.util.store.KeyValueStore;
import app.util.Utils;

import com.talrinix.sdk.core.init.BTConfigRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 负责校验 AppKey、获取设备ID并请求 SDK 配置
 */
public class InitManager {
    public static final String TAG;

    /**
     * This is the key under which both the success and failure tasks record their outcome in
     * initStates.
     */
    public static String initTag;
    public static long initStartTime;
    /**
     * The caller waiting on the config outcome; the success and failure tasks cast it to
     * InitContext and null it afterwards.
     */
    public static InitListener pendingCallback;
    /**
     * Start of the device-id lookup, used only to log how long that lookup took.
     */
    public static long deviceIdStartTime;

    public static enum InitState {
        INIT_IDLE,
        INIT_RUNNING,
        INIT_FAIL,
        INIT_SUCCESS;

        private InitState() {
        }
    }

    /**
     * initStates is a plain HashMap, so setInitState guards each write with initLock.
     */
    public static Map<String, InitManager.InitState> initStates = new HashMap();

    public static Lock initLock = new ReentrantLock();

    /**
    * 在锁保护下记录初始化状态
    */
    public static void setInitState(String tag, InitManager.InitState state) {
            initLock.lock();
            initStates.put(tag, state);
        initLock.unlock();
    }

    /**
    * 构建事件json对象
    */
    public static JSONObject buildEventJson(String event, String cause){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("event", event);
            jsonObject.put("tid", "sdk");
            JSONObject data = new JSONObject();
            // dur is milliseconds since initStartTime; for example, a start of 1000 and a current
            // time of 1450 give 450.
            data.put("dur", new Long(System.currentTimeMillis() - initStartTime));
            // The error field is omitted for a null or empty cause.
            if (!TextUtils.isEmpty(cause)) {
                data.put("error", cause);

            }
            jsonObject.put("data", data);
        }catch (Exception e){
            String msg = e.toString();
            ReportHelper.reportError(null, msg, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            jsonObject = null;
        }
        return jsonObject;
    }

    public static void postInitError(String errorMessage) {
        // Failure handling is moved to the main thread rather than run on the executor thread.
        AndroidUtil.runOnMainThread(new ConfigFailTask(errorMessage));
    }

    public static class RequestConfigTask implements Runnable {
        public String appKey;
         public RequestConfigTask(String appKey){
             this.appKey = appKey;
         }

        @Override
        public void run() {
            String result = null;

            try {
                // The key is stored before validation, so even an empty key is saved.
                KeyValueStore.Holder.INSTANCE.put("AppKey", appKey);

                Context context = AppContext.getApplication();
                if (!TextUtils.isEmpty(appKey)) {
                    boolean permited = true;
                    String[] permissions = AppContext.REQUIRED_PERMISSIONS;
                    int count = permissions.length;
                    int index = 0;

                    // The loop stops at the first permission that is not granted (0 is
                    // PERMISSION_GRANTED); below API 23 permited stays true, so every permission
                    // passes.
                    while(index < count) {
                        String value = permissions[index];
                        if (Build.VERSION.SDK_INT >= 23) {
                            permited = context.checkSelfPermission(value) == 0;
                        }

                        if (!permited) {
                            break;
                        }
                        ++index;
                    }

                    if (!permited) {
                        result = "The required permission is not register on Manifest";
                    } else if (!Utils.isNetworkConnected()) {
                        result = "Network is not available,please check network";
                    }
                } else {
                    result = "Empty AppKey";
                }

                // The checks run in the order empty key, permissions, network, so only the first
                // failing message is reported, and the device-id lookup never starts.
                if (!TextUtils.isEmpty(result)) {
                    InitManager.postInitError(result);
                    return;
                }
                InstallReferrerHelper.fetchInstallReferrer(AppContext.getApplication());
                //记录获取设备ID的开始时间
                deviceIdStartTime = System.currentTimeMillis();

                // Config is requested inside the device-id callback whether or not an id was
                // found; an id is stored under "AdvertisingId" only when it is non-empty.
                Utils.fetchAdvertisingId(AppContext.getApplication(), new DeviceIdCallback() {
                    @Override
                    public void onDeviceId(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            Logger.logInfoWithTag(TAG, "get device id success, device id: " + s);
                            KeyValueStore.Holder.INSTANCE.put("AdvertisingId", s);
                        } else {
                            Logger.logInfoWithTag(TAG, "get device id failed");
                        }
                        String localAppKey = RequestConfigTask.this.appKey;
                        Logger.logInfoWithTag(TAG, "request config, get did cost: " + (System.currentTimeMillis() - deviceIdStartTime));
                        //请求配置文件
                        BTConfigRequest requestInstance = BTConfigRequest.INSTANCE;
                        // A fresh ConfigCallback is set on the shared request singleton before
                        // each request.
                        requestInstance.setCallback(new ConfigCallback());
                        requestInstance.requestConfig(localAppKey);

                    }
                });
            } catch (Exception e) {
                // Exceptions from the steps above become an "Init Unknown Internal Error" message
                // sent down the failure path.
                Logger.logErrorWithTag(TAG, "RequestConfigRunnable exception, " + e.toString());
                InitManager.postInitError("Init Unknown Internal Error, " + e.getLocalizedMessage());
            }
        }
    }

    public interface InitListener {
    }

    static{
        TAG = "e";
    }

}
