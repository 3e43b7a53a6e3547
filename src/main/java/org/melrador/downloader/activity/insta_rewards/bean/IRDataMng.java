/*
 * Shared in-memory model for the rewards screens, reached through a single lazily created
 * instance. It holds an Author record, the user profile, banners, notices and balance figures,
 * plus Gson-serialisable WV message and key types and the Tab enum the tab bar uses.
 * UserInfo.getCurrency falls back from the phone currency to the user currency to the Author's
 * currency. The update methods copy values from freshly parsed objects into the existing ones, so
 * code holding those references sees the new data. setSigned dispatches HN_UserInfo on the
 * EventBus only when the flag actually changes.
 */
package org.melrador.downloader.activity.insta_rewards.bean;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.settings.AppSettings;
import app.event.bus.EventBus;
import app.api.request.ImageFileManager;
import app.events.PermissionHelper;
import app.util2.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class IRDataMng {
    public Author author = new Author();
    public UserInfo userInfo = new UserInfo();
    public List<Banner> banners = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public BalanceInfo balanceInfo = new BalanceInfo();
    /**
     * Created on the first INSTANCE() call; every later call returns that same object.
     */
    private static IRDataMng instance;

    public static IRDataMng INSTANCE() {
        if (instance == null) {
            instance = new IRDataMng();
        }
        return instance;
    }

    /**
     * Delegates to UserInfo.getCurrency, which returns null when none of its three sources has a
     * currency.
     */
    public UserInfo.Currency getCurrency() {
        return userInfo.getCurrency();
    }

    public boolean getSigned() {
        return userInfo.signed;
    }

    /**
     * An unchanged value returns before dispatching, so HN_UserInfo event 4 fires only on a real
     * change. For example, true to false dispatches, but false to false does not.
     */
    public void setSigned(boolean signed) {
        if (userInfo.signed == signed) {
            return;
        }
        userInfo.signed = signed;
        EventBus.dispatchEvent("HN_UserInfo", 4);
    }

    public static class Author {
        public String orgData;
        public String token;
        public String uid;
        public String country;
        public String mobile;
        public String phoneExpression;
        public String inviteData;
        public List<AreaCode> phoneList;
        public UserInfo.Currency userCurrency;
        /**
         * These Integer rewards default to 0 so that unboxing them on a freshly constructed Author
         * does not throw.
         */
        public Integer newUserRewardGold = 0;
        public Integer newUserRewardRupee = 0;
        public Integer bindMobileRewardGold = 0;
        public boolean newUser;

        public static class AreaCode {
            public String fullName;
            public String regular;
            public String imageURL;
            public String areaCode;
            public String country;
        }
    }

    public static class Share extends GsonObject {
        public int address;
        public String downloadUrl;
        public String imgUrl;
        public String comment;
        public String imgFilePath;
        public int type;
        public String button;

        /**
         * TextUtils.isEmpty is true for both null and "", so callers always get a non-null string.
         */
        public String getButton() {
            return TextUtils.isEmpty(button) ? "" : button;
        }
    }

    public static class UserInfo extends GsonObject {
        public boolean invite;
        public String nickname;
        public String avatarSmall;
        public String avatarLarge;
        public Currency telCurrency;
        public Currency userCurrency;
        public Integer lowWithdrawal;
        public String mobile;
        /**
         * Defaults to true, so setSigned(true) on fresh state dispatches nothing.
         */
        public boolean signed = true;

        public static class Currency {
            public String fullName;
            public String monetaryUnit;
            public String currencySymbol;
            public String country;
            public String img;
        }

        /**
         * telCurrency wins only when it has a non-empty currencySymbol; otherwise userCurrency is
         * taken even if it is null. For example, a telCurrency with symbol "" and a null
         * userCurrency fall back to the Author's currency, which may itself be null.
         */
        public Currency getCurrency() {
            Currency currency;

            // phone number currency first
            if (telCurrency != null && !TextUtils.isEmpty(telCurrency.currencySymbol)) {
                currency = telCurrency;
            } else {
                currency = userCurrency;
            }

            if (currency == null) {
                currency = IRDataMng.INSTANCE().author.userCurrency;
            }

            return currency;
        }

        /**
         * data must be non-null, since there is no null check here. invite, mobile and signed are
         * not copied and keep their current values.
         */
        public void update(UserInfo data) {
            nickname = data.nickname;
            avatarSmall = data.avatarSmall;
            avatarLarge = data.avatarLarge;
            lowWithdrawal = data.lowWithdrawal;
            telCurrency = data.telCurrency;
            userCurrency = data.userCurrency;

            // The currency is resolved through the singleton, so it reflects the values just
            // copied only when this object is the singleton's userInfo. A null result skips the
            // image request.
            Currency currency = IRDataMng.INSTANCE().getCurrency();
            if (currency != null) {
                ImageFileManager.getInstance().loadImage(currency.img, null);
            }
        }
    }

    public static class Banner extends GsonObject {
        public String clickType;
        public String image;
        public String landingPage;
        public String subLandingPage;
        public String title;
        public String desc;
        public String trackUrl;
        public boolean closable;
        /**
         * transient keeps the drawable out of both Gson serialisation and parsing.
         */
        public transient BitmapDrawable drawable;

        /**
         * Values matched against clickType; Gson skips static fields, so these never appear in
         * toJsonString output.
         */
        public static String CLK_webview = "webview";
        public static String CLK_download = "download";
        public static String CLK_invite = "invite";
        public static String CLK_browser = "browser";

    }

    public static class Notice extends GsonObject {
        public String htmlInfo;
        public String time;

        //text html
        public static String getTestJson() {
            // Returns the JSON of a fixed sample Notice with both fields set.
            Notice notice = new Notice();
            notice.htmlInfo = "<font color='#ff0000'>Hello World</font>";
            notice.time = "1123443211";
            return new Gson().toJson(notice);
        }
    }

    public static class BalanceInfo extends GsonObject {
        public Earned earned = new Earned();
        public TaskAmount taskAmount = new TaskAmount();
        public InviteAmount inviteAmount = new InviteAmount();
        public Balance balance = new Balance();
        public Available available = new Available();

        /**
         * A null newData changes nothing. Each part is updated in place, and a part that is null
         * in newData is left as it was by that part's own null check.
         */
        public void update(BalanceInfo newData) {
            if (newData == null) {
                return;
            }
            earned.update(newData.earned);
            taskAmount.update(newData.taskAmount);
            available.update(newData.available);
            balance.update(newData.balance);
            inviteAmount.update(newData.inviteAmount);
        }

        public static class Available extends GsonObject {
            public Integer total = 0;

            //70000
            public static String getTestJson() {
                Available available = new Available();
                available.total = 70000;
                return new Gson().toJson(available);
            }

            public void update(Available newData) {
                if (newData == null) {
                    return;
                }
                // The value is copied even when it is null, so total can become null despite its 0
                // default.
                total = newData.total;
            }
        }

        public static class Balance extends GsonObject {
            public Integer currencyTotal = 0;
            public String currencySymbol = "";
            public Integer goldCoinsTotal = 0;

            public void update(Balance newData) {
                if (newData == null) {
                    return;
                }
                // All three fields are copied as they are, nulls included, so a response without a
                // symbol clears the "" default.
                currencyTotal = newData.currencyTotal;
                currencySymbol = newData.currencySymbol;
                goldCoinsTotal = newData.goldCoinsTotal;
            }
        }

        public static class InviteAmount extends GsonObject {
            public Integer invitePersonAmount = 0;
            public Integer subPersonAmount = 0;
            public Integer total = 0;
            public Integer today = 0;

            public static String getTestJson() {
                InviteAmount inviteAmount = new InviteAmount();
                inviteAmount.invitePersonAmount = 1000;
                inviteAmount.subPersonAmount = 20000;
                inviteAmount.total = 1234;
                inviteAmount.today = 10;
                return new Gson().toJson(inviteAmount);
            }

            public void update(InviteAmount newData) {
                if (newData == null) {
                    return;
                }
                // Copies all four counts, nulls included, replacing the previous values as a
                // whole.
                invitePersonAmount = newData.invitePersonAmount;
                subPersonAmount = newData.subPersonAmount;
                total = newData.total;
                today = newData.today;
            }
        }

        public static class TaskAmount extends GsonObject {
            public Integer total = 0;
            public Integer today = 0;

            public static String getTestJson() {
                TaskAmount task = new TaskAmount();
                task.total = 600;
                task.today = 20;
                return new Gson().toJson(task);
            }

            public void update(TaskAmount newData) {
                if (newData == null) {
                    return;
                }
                // Same whole-replacement rule: total and today are always taken from newData
                // together.
                total = newData.total;
                today = newData.today;
            }
        }

        public static class Earned extends GsonObject {
            public Integer convertibleRupee = 0;
            public Integer givenRupee = 0;
            public Integer currentRate = 0;
            public Integer convertible = 0;
            public Integer total = 0;

            public static String getTestJson() {
                Earned earned = new Earned();
                earned.convertibleRupee = 10100;
                earned.givenRupee = 11000;
                earned.currentRate = 100;
                earned.convertible = 4000;
                earned.total = 500;
                return new Gson().toJson(earned);
            }

            public void update(Earned newData) {
                if (newData == null) {
                    return;
                }
                // All five figures are replaced together, and no value is derived from another
                // here.
                convertibleRupee = newData.convertibleRupee;
                givenRupee = newData.givenRupee;
                currentRate = newData.currentRate;
                convertible = newData.convertible;
                total = newData.total;
            }
        }
    }


    /**
     * Base for every type that is sent as JSON. toJsonString builds a new Gson on each call and
     * serialises this object's runtime class. Static and transient fields are left out, so only
     * instance data is sent.
     */
    public static class GsonObject {

        public String toJsonString() {
            Gson gson = new Gson();
            String json = gson.toJson(this);
            return json;
        }
    }


    /**
     * Event names as plain strings; interface fields are implicitly public static final, so these
     * are the only constant keys in this file.
     */
    public interface WVKey {
        String WVEvent_h5_ready = "h5_ready";
        String WVEvent_h5_permission = "h5_permission";
        String WVEvent_h5_permission_set = "h5_permission_set";
        String WVEvent_h5_login_req = "h5_login_req";
        String WVEvent_h5_tab_req = "h5_tab_req";
        String WVEvent_h5_open_page_req = "h5_open_page";
        String WVEvent_h5_back_rsp = "h5_back_rsp";
        String WVEvent_h5_data_changed = "h5_data_changed";
        String WVEvent_h5_life_event = "h5_life_event";
        String WVEvent_h5_download_apk = "h5_download_apk";
        String WVEvent_h5_share_req = "h5_share_req";
        String WVEvent_h5_trace_report = "h5_trace_report";

        String WVEvent_ad_show = "ad_show";
        String WVEvent_ad_permission = "ad_permission";
        String WVEvent_ad_config_h5 = "ad_config_h5";
        String WVEvent_ad_login_rsp = "ad_login_rsp";
        String WVEvent_ad_open_page = "ad_open_page";
        String WVEvent_ad_back_req = "ad_back_req";
        String WVEvent_ad_callback_h5 = "ad_callback_h5";
        String WVEvent_ad_download_info = "ad_download_info";

        String WVEvent_ow_ad_task_h5 = "ow_ad_task_h5";
        String WVEvent_ow_h5_task_ad = "ow_h5_task_ad";
        String WVEvent_ow_h5_do_task_ad = "ow_h5_do_task_ad";
        String WVEvent_ow_h5_back = "ow_h5_back";
        String WVEvent_ow_h5_result_ad = "ow_h5_result_ad";
    }

    public static class WVConfig extends GsonObject {
        public String mode;
        public String version;
        public String lan;
        public String lcountry;
        public String withdraw;
        public Integer statusBarHeight;
        public Integer tabBarHeight;

        /**
         * Builds a new object on every call rather than caching one. The version, the zero heights
         * and withdraw "on" are fixed. lan and lcountry are read from the DeviceInfo parameters at
         * each call.
         */
        public static WVConfig instance() {
            WVConfig info = new WVConfig();
            info.mode = AppSettings.type;
            info.version = "6.2.4";
            info.statusBarHeight = 0;
            info.tabBarHeight = 0;
            info.lan = DeviceInfo.getInstance().getParams().get("lan");
            info.lcountry = DeviceInfo.getInstance().getParams().get("lcountry");

            info.withdraw = "on";

            return info;
        }
    }

    public static class WVShare extends GsonObject {
        public static String CHN_whatsapp = "whatsapp";
        public static String CHN_sms = "sms";
        public static String CHN_more = "more";
        public String channel;
    }

    public static class WVCallback extends GsonObject {
        public static String bind_mobile = "bind_mobile";
        public String callback;

        /**
         * Returns a new callback object whose callback field is "bind_mobile"; serialised, it
         * carries only that field.
         */
        public static WVCallback getBindMobileCallback() {
            WVCallback callback = new WVCallback();
            callback.callback = WVCallback.bind_mobile;
            return callback;
        }
    }

    public static class WVPermission extends GsonObject {
        public int push;

        public static WVPermission getInstance() {
            WVPermission info = new WVPermission();
            // Reads the permission on each call: 1 when push is granted, otherwise 0.
            info.push = PermissionHelper.isPushGranted() ? 1 : 0;
            return info;
        }
    }

    public static class WVTabReq extends GsonObject {
        public int reload;
        public int index;
    }

    public static class WVLoginRsp extends GsonObject {
        public int login;
    }

    public static class WVOpenPage extends GsonObject {
        public static String tg_webview = "webview";
        public static String tg_download = "download";
        public static String tg_invite = "invite";
        public static String tg_me_info = "meInfo";
        public static String tg_reward_pop = "reward_pop";
        public static String tg_withdraw = "withdraw";
        public static String tg_task_history = "taskHistory";
        public static String tg_redeem_history = "redeemHistory";
        public static String tg_scheme = "scheme";
        public static String tg_banner = "banner";
        public static String tg_bind_mobile = "bind_mobile";
        public String target;
        public Data data;

        /**
         * Only target is set and data stays null, so serialisation omits data unless the caller
         * fills it in.
         */
        public static WVOpenPage getTargetInstance(String target) {
            WVOpenPage page = new WVOpenPage();
            page.target = target;
            return page;
        }

        public static class Data extends GsonObject {
            public String url;
            public String app;
            public String from;
            public int cash;
            public int coin;
            public int index;

            public static String app_whatsapp = "whatsapp";
            public static String app_sms = "sms";
            public static String from_recharge = "recharge";
            public static String from_cumulative = "cumulative";
            public static String from_withdraw = "withdraw";

        }
    }

    public enum WVResult {
        /**
         * success maps to 0 and fail to 1; there is no lookup from an int back to a constant.
         */
        success(0), fail(1);

        public int value;

        private WVResult(int value) {
            this.value = value;
        }
    }

    public static class WVDownloadInfo extends GsonObject{
        public int cnt_uninstall;
    }

    public static class WVDataChange extends GsonObject{
        public String type;
        public static String Type_user_info = "user_info";
    }

    public static class WVLifeEvent extends GsonObject {
        public String page;
        public String event;

        public static String Page_Invite = "invite";

        public static String Event_open = "open";
        public static String Event_closed = "closed";
    }

    public enum Tab {
        earn(0), shop(1), me(2);

        public int value;

        private Tab(int value) {
            this.value = value;
        }

        /**
         * Any value other than 1 or 2 maps to earn, including 0 and out-of-range inputs such as
         * -1.
         */
        public static Tab fromValue(int value) {
            if (value == shop.value) {
                return shop;
            } else if (value == me.value) {
                return me;
            } else {
                return earn;
            }
        }
    }

    public enum InviteOption {
        /**
         * Values run from 0 to 3 in declaration order; like WVResult, this enum has no reverse
         * lookup.
         */
        whats(0), telegram(1), sms(2), more(3);

        public int value;

        private InviteOption(int value) {
            this.value = value;
        }
    }
}
