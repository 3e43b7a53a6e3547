package org.melrador.downloader.activity;

import app.timing.Scheduler;
import app.analytics.AppsFlyerTracker;
import app.analytics.AnalyticsSdk;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.Utils;

import app.push.toast.PushClickListener;
import app.push.toast.PushToastManager;
import app.push.toast.TokenCallback;
import lib.timing.sdk.SdkConfig;
import ads.talrinix.sdk.BTSdkManager;
import ads.talrinix.sdk.SdkInitListener;
import app.position.EndCardManager;
import app.init.ConfigRequestStarter;
import app.init.ConfigSuccessTask;
import app.init.InitContext;
import app.init.InitManager;
import app.init.InitTimer;
import app.timing.ActivityTracker;
import app.timing.LifecycleTracker;
import app.timing.Logger;
import app.timing.AppContext;
import app.timing.PeriodicTrackTask;
import app.ads.identifier.AdInfo;
import app.report.ReportHelper;
import app.report.ReportTask;
import lib.timing.sdk.util.store.DbAccess;
import lib.timing.sdk.util.store.DbHelper;
import lib.timing.sdk.util.store.KeyValueStore;
import lib.timing.sdk.util.store.StoreLoadTask;

import com.google.firebase.messaging.FirebaseMessaging;
import com.insta.rewards.R;
import com.melrador.youwin.ads.AdsHandleManager;
import com.melrador.yowin.push.bean.IRPushData;

import app.event.bus.EventBus;
import app.events.HandlerRegistry;
import app.rewards.home.ClipboardHashMap;
import app.rewards.home.ClipboardHashMapAlt;
import app.rewards.home.FinishClickListener;
import app.rewards.home.RewardsFragment;
import app.rewards.home.SdkInitCallback;
import app.usage.monitor.MonitorBinder;
import app.rewards.core.home.module.monitor.MonitorItem;
import app.rewards.dialog.UsagePermissionDialog;
import app.rewards.lifecycle.PageLifecycle;
import app.offerwall.task.InlineTaskCollector;
import app.offerwall.task.OfferWallTaskManager;
import app.apk.share.ApkStorage;
import app.rewards.jump.PageManager;
import app.settings.AppSettings;
import app.util2.AndroidUtil;
import app.util2.DeviceInfo;
import app.apk.ApkMessageReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.PsApp;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.monitor.UsedMonitorService;
import org.melrador.downloader.activity.insta_rewards.page.PageJumper;
import org.melrador.downloader.conf.Config;
import org.melrador.downloader.ui.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * Host screen. It receives the HN_UserInfo, HN_Tab and HN_OWTaskMng bus events while it exists,
 * and handles push-toast clicks.
 */
public class MainActivity extends BaseActivity implements PushClickListener, EventBus.EventReceiver, PageManager.Page {
    /**
     * Assigned in onCreate and not cleared in onDestroy, so it holds the most recently created
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static MainActivity instance;
    public Context context;
    public RewardsFragment rewardFragment;
    public boolean userInfoRequested = false;

    //获取monitor binder
    public MonitorBinder monitorBinder;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast only holds for UsedMonitorService, which onCreate binds. This stays null
            // until the connection arrives, and setPackageMonitor skips its items until then.
            monitorBinder = (MonitorBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    public IRDataMng.Tab currentTab = IRDataMng.Tab.earn;

    @Override
    public void onMessage(String name, Message msg) {
        // name must be non-null. Unknown names are ignored.
        if (name.equals("HN_UserInfo")) {
            // Asks for storage permission at most once per onCreate, which resets the flag.
            if (!userInfoRequested) {
                userInfoRequested = true;
                ApkStorage.getInstance().requestStoragePermission(context, null);
            }
        } else if (name.equals("HN_Tab")) {
            // The bus carries the tab value in msg.what.
            currentTab = IRDataMng.Tab.fromValue(msg.what);
        }else if(name.equals("HN_OWTaskMng")){
            // Only what == 4 reloads tasks. Other values on this channel do nothing.
            if(msg.what==4){
                //查询任务，并设置monitor
                OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
                OfferWallTaskManager.TaskCallback callback = new OfferWallTaskManager.TaskCallback() {
                    @Override
                    public void onResult(List<OWTask> tasks, String msg) {
                        setPackageMonitor(tasks);
                    }
                };
                // The callback runs on whatever thread the executor uses, and its list goes straight
                // to setPackageMonitor.
                manager.executor.execute(new InlineTaskCollector(manager, callback));
            }
        }
    }

    /**
     * 给需要监控的包名设置监控数据
     */
    private void setPackageMonitor(List<OWTask> tasks) {
        // tasks must be non-null. Items are keyed by package name, so a repeated appId replaces
        // the earlier item. Items built while the service is unbound are dropped.
        for (OWTask task : tasks) {
            MonitorItem item = new MonitorItem();
            item.packageName = task.appId;
            item.clickId = task.clickId;
            item.offerId = task.offerId;
            // Throws ClassCastException if the "device-id" param is not a String.
            item.deviceId = DeviceInfo.getInstance().getParams().get("device-id");
            ArrayList<Long> durations = new ArrayList<>();
            // Each item gets exactly one duration, 60.
            durations.add(60L);
            item.durations = durations;
            if (monitorBinder != null && monitorBinder.service != null) {
                UsedMonitorService service = monitorBinder.service;
                AndroidUtil.logLong(service.tag + ":setPackageMonitor   packageName:" + item.packageName, false);
                service.itemsById.put(item.packageName, item);
            }
        }
        // Without usage access the monitor reads no events, so the usage-access dialog is queued;
        // Allow opens the settings for request 6000, whose result onActivityResult reports.
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
        if (!tasks.isEmpty() && (usageStats == null || usageStats.isEmpty())) {
            DialogManager.addDialog(DialogManager.Dlg.permissions, new UsagePermissionDialog.UsagePermissionParams(), new PageLifecycle() {
                @Override
                public void onShow() {
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 6000);
                }

                @Override
                public void onHide() {
                }
            });
        }
    }

    @Override
    public void onPushClicked(IRPushData pushData) {
        // pushData.data must be non-null, or this log line throws.
        AndroidUtil.logLong("onPushToastClicked " + pushData.data.getClass().getSimpleName(), false);

        if (pushData.getRewardDrawData() == null) {
            return;
        }

        String offerId = pushData.getRewardDrawData().offerId;
        if (TextUtils.isEmpty(offerId)) {
            return;
        }
        // TaskRewardCallback asks for the reward of the first task returned for this offer.
        OfferWallTaskManager.getInstance().queryTaskByOffer(offerId, new TaskRewardCallback(this, offerId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK counts as success. The early return keeps this result out of the 6000
        // branch.
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                AnalyticsSdk.reportEvent("apkShare", "app", null, "success");
            } else {
                AnalyticsSdk.reportEvent("apkShare", "app", null, "fail");
            }
            return;
        }

        // Usage access counts as granted only when stats from time 0 to now come back non-empty. A
        // granted permission with no recorded usage still reports "fail".
        if (requestCode == 6000) {
            boolean permissionOk = false;
            long end = System.currentTimeMillis();
            // Below Lollipop there is no usage access setting, so it is treated as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(USAGE_STATS_SERVICE);
                List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, end);

                if (queryUsageStats != null && !queryUsageStats.isEmpty()) {//权限开启成功
                    permissionOk = true;
                }
            } else {//小于5.0的android版本，不受限制
                permissionOk = true;
            }

            AnalyticsSdk.reportEvent(
                    "openUsePermission", "app", null, permissionOk ? "success" : "fail");
            PackageManager pm = this.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("");
            // Nothing starts when no launch intent resolves.
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查VPN设置
        if (Utils.isVpnActive()){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "vpn_check");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String s = AppSettings.appKey;
            String source = AppSettings.source;
            // 没有广告 ID 时在线程池中上报
            if (!KeyValueStore.Holder.INSTANCE.cache.containsKey("AdvertisingId")) {
                ReportTask reportTask = new ReportTask(AppSettings.logHost + "/log/v2", s, source, jsonObject, null);
                Scheduler.executor.execute(reportTask);
            } else {
                ReportHelper.sendEvent(AppSettings.logHost + "/log/v2", s, source, jsonObject, "", null);
            }
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View viewDialog = layoutInflater.inflate(R.layout.ir_pop_proxy_notice, null,false);
            AlertDialog alertDialog = new AlertDialog.Builder(this).
                    setView(viewDialog).create();
            TextView confirm = viewDialog.findViewById(R.id.btn_confirm);
            confirm.setOnClickListener(new FinishClickListener(this));
            // Back and outside taps cannot dismiss the dialog. Only the confirm button's
            // FinishClickListener reacts.
            alertDialog.setCancelable(false);
            alertDialog.show();
            Window dialogWindow = alertDialog.getWindow();
            // dp converted to pixels. At density 2.0, 311 × 314 dp becomes 622 × 628 px.
            int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 311,getResources().getDisplayMetrics());
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 314,getResources().getDisplayMetrics());
            dialogWindow.setLayout(width,height);
        }

        // 这里读取channel消息
        String msg = ApkMessageReader.readChannelMessage(this, "");
        AndroidUtil.logLong("channel = " + msg, false);

        // Only "source" is read. Missing, empty or malformed JSON leaves AppSettings.source
        // unchanged, because optString yields "" for a missing key.
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject json = new JSONObject(msg);
                String source = json.optString("source");
                if (!TextUtils.isEmpty(source)) {
                    AppSettings.source = source;
                    AndroidUtil.logLong("channel source:" + source, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AndroidUtil.logLong("source:" + AppSettings.source, false);
        AndroidUtil.logLong("set source: " + AppSettings.source, true);

        // 初始化 TalriNix SDK
        Application application = PsApp.instance;
        // The tracker is registered once per process because the static instance guards it.
        if (ActivityTracker.instance == null) {
            application.registerActivityLifecycleCallbacks(ActivityTracker.instance = new ActivityTracker());
        }
        // Creating a channel whose id already exists updates it and does not add a second one, so
        // this is safe on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context channelContext = AndroidUtil.getApplication();
            NotificationChannel notificationChannel = new NotificationChannel("chat", "\u804a\u5929\u6d88\u606f", NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) channelContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        if (!SdkInitCallback.initSuccess) {
            BTSdkManager.listener = SdkInitCallback.getInstance();
            SdkInitCallback.configReady = false;
            AndroidUtil.logLong("startBTSDK setAppSource " + AppSettings.source, false);
            SdkConfig sdkConfig = AppSettings.sdkConfig;
            int positionId = Config.INSTANCE.getPositionId();
            // Init starts only from NA or INIT_FAILED, so a failed init is retried on the next
            // onCreate.
            if (BTSdkManager.initState.get() == BTSdkManager.SdkState.NA || BTSdkManager.initState.get() == BTSdkManager.SdkState.INIT_FAILED) {
                // The weak reference holds this activity, so get() is non-null right here.
                Context activityContext = (BTSdkManager.activityRef = new WeakReference<>(this)).get();
                if (activityContext != null) {
                    SdkInitListener initCallback = new SdkInitListener(positionId);
                    InitTimer.initTime = System.currentTimeMillis();
                    Application sdkApplication = (Application) activityContext.getApplicationContext();
                    if (ActivityTracker.instance == null) {
                        sdkApplication.registerActivityLifecycleCallbacks(ActivityTracker.instance = new ActivityTracker());
                    }
                    // 多个 host 时按广告 ID 分配，没有广告 ID 时随机选择
                    SdkConfig selectedConfig;
                    // sdkConfig must be non-null from here on, because selectedConfig.debug and
                    // sdkConfig.appKey below dereference it.
                    if (sdkConfig != null && sdkConfig.hosts != null && !sdkConfig.hosts.isEmpty()) {
                        int size = sdkConfig.hosts.size();
                        int index;
                        if (size == 1) {
                            index = 0;
                        } else {
                            AdInfo adInfo = Utils.getAdInfo(activityContext);
                            if (adInfo != null && !TextUtils.isEmpty(adInfo.advertisingId)) {
                                // Taking abs after % keeps the index in [0, size). For example,
                                // hashCode -7 with size 3 gives -7 % 3 = -1, so the index is 1.
                                // The same ad ID always maps to the same host.
                                index = Math.abs(adInfo.advertisingId.hashCode() % size);
                            } else {
                                int nextInt = new Random().nextInt(size);
                                index = nextInt < 0 || nextInt >= size ? 0 : nextInt;
                            }
                        }
                        // This copies the config with the chosen host and keeps the full host
                        // list.
                        selectedConfig = new SdkConfig(sdkConfig.appKey, sdkConfig.hosts.get(index), sdkConfig.debug,
                                sdkConfig.autoInit, sdkConfig.channel, sdkConfig.userId, sdkConfig.extra, sdkConfig.hosts, sdkConfig.afDevKey);
                    } else {
                        selectedConfig = sdkConfig;
                    }
                    Application contextApplication = (Application) activityContext.getApplicationContext();
                    AppContext.application = contextApplication;
                    AppContext.config = selectedConfig;
                    // Logging is on in debug builds, or when files/log.txt exists on the device.
                    Logger.enabled = selectedConfig.debug || contextApplication != null
                            && new File(contextApplication.getFilesDir(), "log.txt").exists();
                    KeyValueStore store = KeyValueStore.Holder.INSTANCE;
                    DbAccess dbAccess = store.dbAccess = DbAccess.Holder.INSTANCE;
                    DbHelper dbHelper;
                    // The class lock ensures every caller shares one DbHelper (version 1).
                    synchronized (DbHelper.class) {
                        if (DbHelper.instance == null) {
                            DbHelper.instance = new DbHelper(activityContext, "talrinixDB.db", 1);
                        }
                        dbHelper = DbHelper.instance;
                    }
                    dbAccess.helper = dbHelper;
                    // The table must exist before StoreLoadTask reads it on the pool, so it is
                    // created synchronously first.
                    store.dbAccess.helper.exec(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s)",
                            "table_core", "KEY VARCHAR(30),VALUE VARCHAR"));
                    Scheduler.executor.execute(new StoreLoadTask(store));
                    KeyValueStore.Holder.INSTANCE.addObserver(EndCardManager.EndCardManagerHolder.INSTANCE);
                    String appKey = sdkConfig.appKey;
                    String sdkChannel = sdkConfig.channel;
                    // 启动每秒一次的计时任务
                    LifecycleTracker sessionTimer;
                    synchronized (LifecycleTracker.class) {
                        sessionTimer = LifecycleTracker.LifecycleHolder.instance;
                    }
                    // getAndSet makes the 1000 ms tick start only once per process, at delay 0,
                    // even when onCreate runs again.
                    if (!sessionTimer.started.getAndSet(true)) {
                        if (sessionTimer.timer == null) {
                            sessionTimer.timer = new Timer();
                        }
                        // Epoch seconds. For example, 1,700,000,000,123 ms becomes 1,700,000,000.
                        LifecycleTracker.initTime = System.currentTimeMillis() / 1000L;
                        sessionTimer.timer.schedule(new PeriodicTrackTask(sessionTimer), 0L, 1000L);
                    }
                    long startTime = InitTimer.initTime;
                    InitContext initRequest = new InitContext(activityContext, initCallback, appKey);
                    InitManager.InitState idle = InitManager.InitState.INIT_IDLE;
                    InitManager.InitState running = InitManager.InitState.INIT_RUNNING;
                    InitManager.initStartTime = startTime;
                    Log.d(InitManager.TAG, "start init TalriNix sdk");
                    InitManager.pendingCallback = initRequest;
                    // 查找当前的初始化状态
                    InitManager.initLock.lock();
                    Iterator<InitManager.InitState> iterator = InitManager.initStates.values().iterator();
                    InitManager.InitState status;
                    while (true) {
                        if (!iterator.hasNext()) {
                            status = idle;
                            break;
                        }
                        status = iterator.next();
                        if (status == running) {
                            Logger.logInfoWithTag(InitManager.TAG, appKey + " init is running");
                            break;
                        }
                    }
                    if (status != running) {
                        if (!InitManager.initStates.containsKey(appKey)) {
                            status = idle;
                        } else {
                            status = InitManager.initStates.get(appKey);
                        }
                    }
                    InitManager.initLock.unlock();
                    // An already initialized key only re-posts "sdk_inited".
                    if (status == InitManager.InitState.INIT_SUCCESS) {
                        AndroidUtil.runOnMainThread(new ConfigSuccessTask("sdk_inited"));
                    } else if (status != running) {
                        // All other keys go back to idle, and then this key is marked running
                        // before the task starts, so a repeat call sees running and stops.
                        InitManager.initLock.lock();
                        for (String key : InitManager.initStates.keySet()) {
                            if (!key.equals(appKey)) {
                                InitManager.initStates.put(key, idle);
                            }
                        }
                        InitManager.initLock.unlock();
                        InitManager.initLock.lock();
                        InitManager.initStates.put(appKey, running);
                        InitManager.initLock.unlock();
                        InitManager.initTag = appKey;
                        // onCreate runs on the main thread, so here the init work goes to the
                        // pool.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            InitManager.RequestConfigTask initTask = new InitManager.RequestConfigTask(appKey);
                            Scheduler.executor.execute(initTask);
                        } else {
                            AndroidUtil.runOnMainThread(new ConfigRequestStarter(appKey));
                        }
                    }
                }
            }
        }
        // Reset so the next HN_UserInfo event asks for storage permission again.
        userInfoRequested = false;

        // A weak reference lets the push manager hold the listener without keeping the activity
        // alive.
        PushToastManager.getInstance().listener = new WeakReference<>(this);
        PushToastManager.getInstance().handleIntent(getIntent(), 2);

        PageJumper.getInstance().handleIntent(getIntent());

        // Any launch intent that names an explicit package is flagged as opened from push.
        String channelPkg = getIntent().getPackage();
        if (channelPkg != null && !channelPkg.isEmpty()) {
            SdkInitCallback.getInstance().openedFromPush = true;
        }

        instance = this;
        context = this;
        // the root page: pages opened later stack above it
        PageManager.getInstance().addPage(this);
        setContentView(R.layout.activity_main);

        // 获取 Fragment 的占位布局
        findViewById(R.id.container);

        applyStatusBarVisibility(false);

        // 获取 push token
        PushToastManager pushManager = PushToastManager.getInstance();
        Logger.logInfo("IRPush setPushToken");
        // TokenCallback receives the token asynchronously.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCallback(pushManager));

        // 绑定 monitor 服务
        Intent startIntent = new Intent(this, UsedMonitorService.class);
        // BIND_AUTO_CREATE starts the service if needed. monitorBinder is set later in
        // serviceConnection.
        bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        //注册 event事件
        EventBus.getInstance().register("HN_UserInfo", this);
        EventBus.getInstance().register("HN_Tab", this);
        EventBus.getInstance().register("HN_OWTaskMng", this);
    }

    @Override
    public void onDestroy() {
        // 解绑 monitor 服务
        unbindService(serviceConnection);
        //移除绑定
        EventBus.getInstance().unregister("HN_UserInfo", this);
        EventBus.getInstance().unregister("HN_Tab", this);
        EventBus.getInstance().unregister("HN_OWTaskMng", this);
        PageManager.getInstance().removePage(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 重写返回键,返回2次退出
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long nowTime = System.currentTimeMillis();
            // A press within 2000 ms of HandlerRegistry.Timing.timestamp counts as the second one.
            // That timestamp is not updated in this method.
            boolean isDouble = nowTime - HandlerRegistry.Timing.timestamp <= 2000;

            if (!isDouble) {
                // 通知所有注册了 HN_back 的 Handler
                if (HandlerRegistry.instance == null) {
                    HandlerRegistry.instance = new HandlerRegistry();
                }
                List<HandlerRegistry.NamedHandler> handlers = HandlerRegistry.instance.handlers.get("HN_back");
                if (handlers != null) {
                    Iterator<HandlerRegistry.NamedHandler> iterator = handlers.iterator();
                    while (iterator.hasNext()) {
                        Handler handler = iterator.next();
                        AndroidUtil.logLong(String.format("sendHandlerWhat name=%s what=%d obj=%s", "HN_back", Integer.valueOf(1),
                                handler.toString()), false);
                        handler.sendEmptyMessage(1);
                    }
                }
                // Returns without calling super, so Activity's default back handling does not run
                // on the first press.
                return false;
            }
            else {
                // 在另一个线程中调用System.exit(0)
                AndroidUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        System.exit(0);
                    }
                });
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PageJumper.getInstance().handleIntent(intent);
        PushToastManager pushManager = PushToastManager.getInstance();
        // PageJumper receives the intent even when it is null. The push manager receives only
        // non-null intents.
        if (intent != null) {
            pushManager.handleIntent(intent, 2);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AndroidUtil.logLong("onWindowFocusChanged " + hasFocus, false);
        // 判断 Fragment 是否已经存在
        if (rewardFragment == null) {
            AndroidUtil.logLong("start Insta_Rewards", false);
            rewardFragment = new RewardsFragment();
            // 读取剪贴板第一项的文本
            ClipData primaryClip = ((ClipboardManager) AndroidUtil.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                    .getPrimaryClip();
            CharSequence clipText;
            // No clip, no items, or text that cannot be coerced all yield "".
            if (primaryClip == null || primaryClip.getItemCount() <= 0
                    || (clipText = primaryClip.getItemAt(0).coerceToText(AndroidUtil.getApplication())) == null) {
                clipText = "";
            }
            String clipboardValue = String.valueOf(clipText);
            AndroidUtil.logLong("read clipboard : " + clipboardValue, false);
            AndroidUtil.logLong("readClipboard: " + clipboardValue, false);
            if (!TextUtils.isEmpty(clipboardValue)) {

                Scheduler.executor.execute(AppsFlyerTracker.getInstance().new ReportTask(AndroidUtil.getApplication(), "clipboard_read_success", new ClipboardHashMap(this, clipboardValue)));

                // The same clipboard text is stored as both the clipboard and the campaign id.
                Config.INSTANCE.setClipboard(clipboardValue);
                Config.INSTANCE.setCompaignId(clipboardValue);
            } else {

                Scheduler.executor.execute(AppsFlyerTracker.getInstance().new ReportTask(AndroidUtil.getApplication(), "clipboard_read_failed", new ClipboardHashMapAlt(this, clipboardValue)));
            }
            // Fragment 的事务
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
            fragmentTransaction.add(R.id.container, rewardFragment, "InstaRewardsView");
            fragmentTransaction.commit();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below.
        AdsHandleManager.INSTANCE.onPause(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        AdsHandleManager.INSTANCE.onResume(this);
        // Sent on every resume, not just the first.
        EventBus.dispatchEvent("HN_MainActivity", 1);
    }
}
