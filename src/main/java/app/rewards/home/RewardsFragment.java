/*
 * Drives the rewards home screen. The first onViewCreated shows the splash, subscribes to five bus
 * events and, if the config is already in, registers the user; otherwise an HN_BTSDK event with
 * what 0 starts registration. registerUser either reuses a stored token or posts a register
 * request. fetchUserInfo then loads profile, balance, banners and notices into the IRDataMng
 * singleton and announces each through EventBus, and loadGameCenter queues offer-wall loading on
 * OfferWallTaskManager's executor. The newcomer and bind-mobile popups share popupFragmentRef and
 * newcomerPopupShown, so only one is added until removePopupFragment clears them.
 */
package app.rewards.home;

import app.compat.SpUtils;
import app.analytics.AnalyticsSdk;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.AppSettings;
import app.event.bus.EventBus;
import app.offerwall.task.BundleKeysLoader;
import app.offerwall.task.GameCenterLoader;
import app.offerwall.task.OfferWallTaskCollector;
import app.offerwall.task.OfferWallTaskManager;
import app.offerwall.task.TaskListDispatcher;
import app.offerwall.proc.OWInitCallback;
import app.offerwall.proc.OWOfferWallProc;
import app.offerwall.proc.OWRewardVideoProc;
import app.offerwall.proc.OWSharedHolder;
import app.newuser.dialog.BindMobileFragment;
import app.newuser.dialog.NewUserDialog;
import app.api.request.ApiRequests;
import app.api.request.EarnMoneyPageHandler;
import app.api.request.ImageFileManager;
import app.api.request.UserRegisterHandler;
import app.init.InitManager;
import app.animation.BaseFragment;
import app.util2.AndroidUtil;
import app.util2.DeviceInfo;
import app.apk.ApkMessageReader;
import net.rentarex.RequestBuilder;
import lib.timing.sdk.util.store.KeyValueStore;

import app.messaging.util.AppUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.melrador.youwin.ads.AdsHandleManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.RootView;
import org.melrador.downloader.activity.insta_rewards.SplashView;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.melrador.downloader.conf.Config;
import org.melrador.downloader.ui.BaseActivity;

public class RewardsFragment extends BaseFragment
        implements SplashView.Callback, RootView.Callback, EventBus.EventReceiver, OfferWallTaskManager.TaskFailCallback {
    /**
     * Splash and home views are looked up in onViewCreated and stay null until that first run.
     */
    public SplashView splashView;
    public RootView rootView;
    /**
     * Set on the first onViewCreated, so the splash, bus registration and SDK setup happen once
     * per fragment instance.
     */
    public boolean viewInitialized;
    /**
     * Counts register retries. Because it is static, the limit of three is shared by all
     * instances, and nothing here resets it.
     */
    public static int sRegisterTime = 0;
    /**
     * The popup this fragment last added, held weakly; removePopupFragment uses it to take the
     * popup out and then clears it.
     */
    public WeakReference<BaseFragment> popupFragmentRef;
    /**
     * True while a newcomer or bind-mobile popup is up; it blocks any second popup until
     * removePopupFragment resets it.
     */
    public boolean newcomerPopupShown;
    /**
     * Failed "af_login" reports; AfEventReportListener raises this count and stops counting at 5.
     */
    public int afReportFailures = 0;

    // loading

    public final void registerUser(String sessionId) {
        // The channel message read from the package goes out as inviteData when it is non-empty.
        String k_channel = ApkMessageReader.readChannelMessage(getActivity(),"");
        // A stored token means the user is already registered, so only info and the game center
        // load; otherwise a register request is sent with sid sessionId.
        if (!TextUtils.isEmpty(IRDataMng.INSTANCE().author.token)) {
            fetchUserInfo();
            loadGameCenter();
        } else {
            ApiRequests requests = ApiRequests.getInstance();
            ApiRequests.DataCallback callback = new ApiRequests.DataCallback() {
                public void onSuccess(Object param) {
                    // The reply body is parsed into an Author. Its raw JSON is kept in orgData,
                    // and its currency image is requested with no callback.
                    JSONObject json_author = (JSONObject)param;
                    IRDataMng.Author author = new Gson().fromJson(json_author.toString(), IRDataMng.Author.class);
                    author.orgData = json_author.toString();
                    ImageFileManager.getInstance().loadImage(author.userCurrency.img, null);
                    // Replacing the singleton's author makes the new token, mobile and uid visible
                    // to showNewcomerPopup and to the lines below.
                    IRDataMng.INSTANCE().author = author;
                    final Map<String,Object> map1 = new HashMap<>();
                    // A new user gets the newcomer popup instead of an immediate profile fetch;
                    // any other user has profile data loaded now.
                    if (!showNewcomerPopup())
                        fetchUserInfo();
                    // An empty mobile number marks the login as a guest login; for example, mobile
                    // "" gives bt_login_type "guest".
                    String _userType = "mobile";
                    if (IRDataMng.INSTANCE().author.mobile.isEmpty()) {
                        _userType = "guest";
                    }
                    String str = _userType;
                    map1.put("bt_login_type", str);

                    String userId = IRDataMng.INSTANCE().author.uid;
                    map1.put("bt_user_id", userId);

                    // On error the listener resends with this same map and counts the failures on
                    // this fragment.
                    AppsFlyerLib.getInstance().logEvent(AndroidUtil.getApplication(), "af_login", map1,
                            new AfEventReportListener(RewardsFragment.this, map1));
                    AndroidUtil.logLong("new user type is " + map1.get("bt_login_type") + " and af event is to be reported.", false);
                    AppsFlyerLib.getInstance().setDebugLog(true);
                    ShareMng.getInstance();
                    // The game center is loaded on both the new-user path and the returning-user
                    // path.
                    loadGameCenter();
                }

                public void onRequestFailed(String param) {
                    AndroidUtil.logLong(param, false);
                    // After three retries, further failures are only logged. For example,
                    // sRegisterTime 3 stops here, while 2 becomes 3 and retries once more.
                    if (RewardsFragment.sRegisterTime >= 3)
                        return;
                    RewardsFragment.sRegisterTime++;
                    AndroidUtil.logLong("Insta Rewards Register repeate index=" + RewardsFragment.sRegisterTime, false);
                    // Blocks the callback's thread for one second before the retry, which reuses
                    // the same sessionId.
                    AndroidUtil.sleep(1000L);
                    registerUser(sessionId);
                }
            };
            String str = null;
            // An invite code is taken from the clipboard text after the marker. For example, "hi
            // matrixInviteCode:AB12" gives "AB12"; 17 is the marker's length.
            String upiReferrer = Config.INSTANCE.getClipboard();
            if (!TextUtils.isEmpty(upiReferrer) && upiReferrer.contains("matrixInviteCode:"))
                str = upiReferrer.substring(upiReferrer.indexOf("matrixInviteCode:") + 17);
            String url = AppSettings.baseUrl + "/api/user/register/v8";
            JSONObject json = new JSONObject();
            try {
                json.put("sid", sessionId);
                if (!TextUtils.isEmpty(str)) {
                    json.put("inviteCode", str);
                }
                if (!TextUtils.isEmpty(k_channel)) {
                    json.put("inviteData", k_channel);
                }
                // Country, time zone and language come from DeviceInfo's params map, where the
                // language key is "lan".
                json.put("country", DeviceInfo.getInstance().getParams().get("country"));
                json.put("timeZone", DeviceInfo.getInstance().getParams().get("timeZone"));
                json.put("lang", DeviceInfo.getInstance().getParams().get("lan"));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onRequestFailed(e.toString());
                return;
            }
            // The session id is stored on the shared ApiRequests before sending, so fetchUserInfo
            // later sends the same sid header.
            ApiRequests.getInstance().sessionId = sessionId;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("sid", ApiRequests.getInstance().sessionId);
            AndroidUtil.log("IRRequest:" + json.toString());
            AndroidUtil.logLong("IRRequest userRegister url: " + url, false);
            AndroidUtil.logLong("IRRequest userRegister json: " + json, false);
            AndroidUtil.logLong("IRRequest userRegister headers: " + headers, false);
            RequestBuilder.sendPost(url, headers, json, new UserRegisterHandler(requests, callback));
        }
    }

    public void loadGameCenter() {
        // Both flags are read fresh on each call, so a changed setting takes effect on the next
        // load.
        String channelRisk = SpUtils.getDefault().getString("ChannelRisk");
        String withdrawStatus = AppUtils.getWithdrawStatus(MainActivity.instance, "status", "off");
        // The game-center loader runs when ChannelRisk is "on" or status is "off"; otherwise the
        // bundle-keys loader runs. Both are posted to manager.executor.
        if (channelRisk.equals("on") || withdrawStatus.equals("off")) {
            OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
            // Logs the channels the manager already holds tasks for.
            AndroidUtil.logLong("loadGameCenter:" + manager.tasksByChannel.keySet(), false);
            manager.executor.execute(new GameCenterLoader(manager, this));
        } else {
            OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
            manager.executor.execute(new BundleKeysLoader(manager, this));
        }
    }

    public void fetchUserInfo() {
        ApiRequests requests = ApiRequests.getInstance();
        ApiRequests.DataCallback callback = new ApiRequests.DataCallback() {
            // The same reply JSON is parsed twice, once as UserInfo and once as BalanceInfo. Each
            // result is merged into the singleton through update and then announced on the bus.
            public void onSuccess(Object json) {
                JSONObject userinfo = (JSONObject)json;
                String str = userinfo.toString();
                AndroidUtil.logLong("userinfo=" + str, false);
                IRDataMng.UserInfo infoData = new Gson().fromJson(str, IRDataMng.UserInfo.class);
                if (infoData != null) {
                    IRDataMng.INSTANCE().userInfo.update(infoData);
                    EventBus.dispatchEvent("HN_UserInfo", 2);
                }

                IRDataMng.BalanceInfo balanceInfo = new Gson().fromJson(str, IRDataMng.BalanceInfo.class);
                if (balanceInfo != null) {
                    IRDataMng.INSTANCE().balanceInfo.update(balanceInfo);
                    EventBus.dispatchEvent("HN_Balance", 0);
                }

                try {
                    // getJSONArray throws when "banner" is missing, which skips HN_Banner and all
                    // notice handling. An empty array keeps the old banners but still dispatches
                    // HN_Banner.
                    JSONArray banners = userinfo.getJSONArray("banner");
                    if (banners != null && banners.length() > 0) {
                        // Existing banners are cleared only when replacements arrived, so the list
                        // is replaced as a whole.
                        IRDataMng.INSTANCE().banners.clear();
                        for (int ix = 0; ix < banners.length(); ix++) {
                            JSONObject iObj = (JSONObject)banners.get(ix);
                            IRDataMng.Banner bannerInfo = new Gson().fromJson(iObj.toString(), IRDataMng.Banner.class);
                            IRDataMng.INSTANCE().banners.add(bannerInfo);
                        }
                    }

                    EventBus.dispatchEvent("HN_Banner", 0);
                    // A missing "notice" key throws here and skips HN_Tab and HN_Notice; an empty
                    // array keeps the old notices.
                    JSONArray notices = userinfo.getJSONArray("notice");
                    if (notices != null && notices.length() > 0) {
                        IRDataMng.INSTANCE().notices.clear();
                        for (int ix = 0; ix < notices.length(); ix++) {
                            JSONObject nObj = notices.getJSONObject(ix);
                            IRDataMng.Notice nInfo = new Gson().fromJson(nObj.toString(), IRDataMng.Notice.class);
                            IRDataMng.INSTANCE().notices.add(nInfo);
                        }
                    }
                    EventBus.dispatchEvent("HN_Tab", 3);
                    EventBus.dispatchEvent("HN_Notice", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed profile request leaves the cached data as it was.
            public void onRequestFailed(String param) {
            }
        };
        // Without a user id, no request is sent.
        if (TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
            String.format("getEarnMoneyPageInfo fail for params uid:%s", requests.userId);
        } else {
            String url = AppSettings.baseUrl + "/api/user/index/info/v8";
            JSONObject json = null;
            try {
                // The request body starts from the shared base JSON, with uid added.
                json = RequestBuilder.buildBaseJson();
                json.put("uid", ApiRequests.getInstance().userId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, String> headers = new HashMap<>();
            // The uid, token and sid headers are read from the ApiRequests singleton; sid is the
            // value registerUser stored.
            headers.put("uid", ApiRequests.getInstance().userId);
            headers.put("token", ApiRequests.getInstance().token);
            headers.put("sid", ApiRequests.getInstance().sessionId);
            // the session token is kept out of the log output
            HashMap<String, String> loggedHeaders = new HashMap<>(headers);
            loggedHeaders.remove("token");
            AndroidUtil.logLong("IRRequest getEarnMoneyPageInfo url: " + url, false);
            AndroidUtil.logLong("IRRequest getEarnMoneyPageInfo json: " + json, false);
            AndroidUtil.logLong("IRRequest getEarnMoneyPageInfo headers: " + loggedHeaders, false);
            RequestBuilder.sendPost(url, headers, json, new EarnMoneyPageHandler(requests, callback));
        }
    }

    /**
     * Shows NewUserDialog once for a new user while the fragment's activity is alive; returns true
     * only when the dialog was added.
     */
    public final boolean showNewcomerPopup() {
        if (IRDataMng.INSTANCE().author != null &&
                IRDataMng.INSTANCE().author.newUser &&
                getActivity() != null &&
                !getActivity().isDestroyed()) {
            // The flag is shared with the bind-mobile popup, so a popup of either kind already up
            // blocks this one.
            if (newcomerPopupShown)
                return false;
            newcomerPopupShown = true;
            AnalyticsSdk.reportEvent("showNewcomerPopup", "taskPage", null, null);
            NewUserDialog dlg = new NewUserDialog();
            // Kept so that removePopupFragment can later take this dialog out again.
            this.popupFragmentRef = new WeakReference<BaseFragment>(dlg);
            // Assumes the activity is a BaseActivity; any other activity makes this cast throw.
            FragmentManager fm = ((BaseActivity) getActivity()).getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(com.insta.rewards.R.id.frag_container, dlg, "NewerFrag");
            trans.commit();
            dlg.listener = new NewUserListener(this);
            return true;
        }
        return false;
    }

    /**
     * The earn tab was selected again (RootView): its balance and title are refreshed.
     */
    public void onEarnSelected() {
        fetchUserInfo();
    }

    public static void removePopupFragment(RewardsFragment fragment) {
        // Nothing happens unless a popup is still referenced.
        if (fragment.popupFragmentRef != null && fragment.popupFragmentRef.get() != null) {
            BaseFragment frag = fragment.popupFragmentRef.get();
            FragmentManager fm = ((BaseActivity) fragment.getActivity()).getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(frag);
            trans.commit();
            fragment.popupFragmentRef = null;
            // Clearing the flag lets showNewcomerPopup or a later HN_PopFrag message add a popup
            // again.
            fragment.newcomerPopupShown = false;
        }
    }

    // class override

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View localView = paramLayoutInflater.inflate(com.insta.rewards.R.layout.layout_instarewards, paramViewGroup, false);
        AndroidUtil.logLong("Insta RewardsView onCreateView", false);
        return localView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // event

    public void onEvent(String event, Message msg) {
        switch(event)
        {
            case "HN_BTSDK":
            {
                // Only code 0 starts registration, using the device uuid from DeviceInfo as the
                // session id.
                if (msg.what == 0)
                {
                    String id = DeviceInfo.getInstance().getParams().get("uuid");
                    registerUser(id);
                }
            }
            break;

            default:
                // not implemented
                break;
        }
    }

    @Override
    public void onFailed(List<OWTask> tasks, String message) {
        AndroidUtil.logLong(message, false);
        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        // A TaskListDispatcher is queued on the manager's executor. Only when its listener reports
        // success is HN_OWTaskMng dispatched with 0.
        OfferWallTaskManager.AllTasksReadyListener listener = new OfferWallTaskManager.AllTasksReadyListener() {
            @Override
            public void onAllTasksReady(boolean success) {
                if (success) {
                    EventBus.dispatchEvent("HN_OWTaskMng", 0);
                }
            }
        };
        manager.executor.execute(new TaskListDispatcher(manager, listener));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners that onViewCreated registers once per fragment go with it.
        EventBus.getInstance().unregister("HN_BTSDK", this);
        EventBus.getInstance().unregister("HN_UserInfo", this);
        EventBus.getInstance().unregister("HN_Balance", this);
        EventBus.getInstance().unregister("HN_PopFrag", this);
        EventBus.getInstance().unregister("HN_OWTaskMng", this);
    }

    @Override
    public void onMessage(String event, Message msg) {
        // HN_BTSDK, which the SDK side sends on this bus too, goes to onEvent
        if (event.equals("HN_BTSDK")) {
            onEvent(event, msg);
            return;
        }
        switch(event)
        {
            case "HN_UserInfo":
                // Only what 3 triggers a refetch; fetchUserInfo itself dispatches this event with
                // 2.
                if (msg.what == 3) {
                    fetchUserInfo();
                }
                break;
            case "HN_Balance":
                // Only what 1 triggers a refetch; fetchUserInfo itself dispatches HN_Balance with
                // 0.
                if (msg.what == 1) {
                    fetchUserInfo();
                }
                break;
            case  "HN_PopFrag":
            {
                switch(msg.what)
                {
                    case 0:
                    {
                        // Code 0 asks for the newcomer popup, which appears only if
                        // showNewcomerPopup's checks pass.
                        showNewcomerPopup();
                    }
                    break;
                    case 1:
                    {
                        Object obj = msg.obj;
                        // The three tracking strings stay null when obj is not a JSONObject.
                        // getString throws at the first missing key, which leaves that string and
                        // the ones after it null.
                        String showEvent = null, clickEvent = null, page = null;
                        if (obj instanceof JSONObject) {
                            JSONObject _json = (JSONObject) obj;
                            try {
                                showEvent = _json.getString("showEvent");
                                clickEvent = _json.getString("clickEvent");
                                page = _json.getString("page");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Returns from onMessage entirely when a popup is already up, so neither
                        // the show event nor the new popup happens.
                        if (newcomerPopupShown)
                            return;
                        newcomerPopupShown = true;
                        AnalyticsSdk.reportEvent(showEvent, page, null, null);
                        // The click-event name and the page are set on the popup before it is
                        // added.
                        BindMobileFragment dlg = new BindMobileFragment();
                        dlg.trackingClickEvent = clickEvent;
                        dlg.trackingPage = page;
                        this.popupFragmentRef = new WeakReference<BaseFragment>(dlg);
                        // Uses the same BaseActivity cast as showNewcomerPopup; the popup goes
                        // into frag_container under the tag "BindMobileFrag".
                        FragmentManager fm = ((BaseActivity) getActivity()).getSupportFragmentManager();
                        FragmentTransaction trans = fm.beginTransaction();
                        trans.add(com.insta.rewards.R.id.frag_container, dlg, "BindMobileFrag");
                        trans.commit();

                        dlg.flowListener = new PopupCallbackAdapter(this);
                    }
                }
            }
            break;

            default:
                // Any other event, HN_OWTaskMng included, queues offer-wall task collection when
                // what is 3.
                if (msg.what == 3) {
                    OWOfferWallProc offerwallProc = OWOfferWallProc.getInstance();
                    FragmentActivity fragActivity = getActivity();
                    // Without an activity from getActivity(), no tasks are collected.
                    if(fragActivity == null)
                        return;
                    OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
                    OWInitCallback initCallback = new OWInitCallback(offerwallProc, fragActivity);
                    manager.executor.execute(new OfferWallTaskCollector(manager, initCallback));
                }
            break;
        }
    }

    // callbacks

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        AndroidUtil.logLong("Insta RewardsView init", false);
        // Later calls, after the view is recreated, skip all setup and only reach DialogManager
        // below.
        if (!this.viewInitialized) {
            this.viewInitialized = true;
            AndroidUtil.logLong("Insta RewardsView do init", false);
            this.splashView = requireView().findViewById(com.insta.rewards.R.id.splash);
            this.splashView.setVisibility(View.VISIBLE);
            splashView.setCallback(this);
            // The start-page event is reported only if the splash is still not GONE after
            // setCallback.
            if (this.splashView.getVisibility() != View.GONE) {
                AnalyticsSdk.reportEvent("showStartPage", "startPage", null, null);
            }
            this.rootView = (requireView().findViewById(com.insta.rewards.R.id.home));
            this.rootView.setCallback(this);
            // The home view starts INVISIBLE, which keeps its layout space, while the splash
            // shows.
            this.rootView.setVisibility(View.INVISIBLE);
            AndroidUtil.logLong("InstaRewardsView registHandlers", false);
            // These are registered once per instance here and released in onDestroy. HN_BTSDK with
            // what 0 starts registration if the check below fails now.
            EventBus.getInstance().register("HN_BTSDK", this);
            EventBus.getInstance().register("HN_UserInfo", this);
            EventBus.getInstance().register("HN_Balance", this);
            EventBus.getInstance().register("HN_PopFrag", this);
            EventBus.getInstance().register("HN_OWTaskMng", this);
            // A config that answered before this view (its event 0 missed) is known from the init
            // state that ConfigSuccessTask sets too, where a later onError has cleared configReady.
            InitManager.InitState initState = InitManager.initStates.get(InitManager.initTag);
            if (SdkInitCallback.isConfigReady() || (KeyValueStore.Holder.INSTANCE.get("Config") != null
                    && (initState == InitManager.InitState.INIT_SUCCESS || initState == InitManager.InitState.INIT_FAIL))) {
                AndroidUtil.logLong("SDKListener ready", false);
                // The device uuid serves as the session id for registration, as it does in
                // onEvent.
                String id = DeviceInfo.getInstance().getParams().get("uuid");
                registerUser(id);
            }
            if (getActivity() != null) {
                OWRewardVideoProc p = OWRewardVideoProc.getInstance();
                FragmentActivity act = getActivity();
                // timerStarted lives on the OWRewardVideoProc singleton, so ad init and the timer
                // run once across fragments, not once per fragment.
                if (!p.timerStarted) {
                    p.timerStarted = true;
                    OWSharedHolder.getInstance();
                    AdsHandleManager.INSTANCE.initOm(act, p, "YOUR_OM_APP_KEY");
                    // The timer starts only when reward-video time remains; zero or less leaves it
                    // off.
                    if (RewardVideoState.INSTANCE().getRemainingSeconds() > 0) {
                        OWRewardVideoProc.instance.startTimer();
                    }
                }
            }
            // The splash jumps after 800 ms through SplashStarter.
            AndroidUtil.runDelayedOnMain(new SplashStarter(this), 800L);
        }
        // Runs on every onViewCreated, whether or not it is the first.
        DialogManager.getManager();
    }

    /**
     * The new-user popup's listener: its claim and close buttons reach this fragment through it.
     */
    public static class NewUserListener implements NewUserDialog.NewUserDialogListener {
        public final RewardsFragment rewardsFragment;

        public NewUserListener(RewardsFragment rewardsFragment) {
            this.rewardsFragment = rewardsFragment;
        }
    }
}
