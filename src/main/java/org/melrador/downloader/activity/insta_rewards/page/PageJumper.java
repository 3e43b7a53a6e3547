/*
 * Turns a page request carried by a push intent into navigation once three readiness flags have
 * been set by event-bus messages. handleIntent stores the parsed page data as pending and tries to
 * process it, and each readiness event sets its flag and tries again, so whichever arrives last
 * triggers the jump. tryProcess maps the page name to a Page, then either closes managed pages
 * above the root and dispatches tab events, queries a task by offer id or the continuous sign-in
 * tasks through callbacks, or posts a web jump to the main thread.
 */
package org.melrador.downloader.activity.insta_rewards.page;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melrador.yowin.push.bean.IRPushData;

import app.event.bus.EventBus;
import app.rewards.jump.BTWebJumpRunnable;
import app.rewards.jump.PageManager;
import app.rewards.jump.SignContinuousJumpCallback;
import app.rewards.jump.TaskDetailJumpCallback;
import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class PageJumper implements EventBus.EventReceiver {
    public static PageJumper instance;

    public static void log (String msg) {
        AndroidUtil.logLong("PageJumper " + msg, false);
    }

    public boolean userInfoReady;
    public boolean taskReady;
    public boolean shareReady;
    public IRPushData.IRPageData pendingData;

    /**
     * Registers for the three readiness events; instances are normally obtained through
     * getInstance.
     */
    public PageJumper() {
        EventBus.getInstance().register("HN_UserInfo", this);
        EventBus.getInstance().register("HN_OWTaskMng", this);
        EventBus.getInstance().register("HN_ShareMng", this);
    }

    /**
     * Acts only when all three flags are set; otherwise pendingData is kept so a later readiness
     * event can process it.
     */
    public final void tryProcess() {
        if (userInfoReady && taskReady && shareReady) {
            if (pendingData == null) {
                log("checkDoProcess but " + userInfoReady + taskReady + shareReady + " mCurProcessData:null");
                return;
            }

            log("checkDoProcess page " + pendingData.page);
            Page page = Page.from(pendingData.page);
            if (Page.shop == page || Page.home == page || Page.me == page || Page.withdraw == page || Page.invite == page) {
                page = Page.from(pendingData.page);
                log("jumpToMainActivity page " + page.value);
                if (Page.shop == page || Page.home == page || Page.me == page || Page.withdraw == page || Page.invite == page) {
                    PageManager pm = PageManager.getInstance();
                    PageManager.log("jumpToRoot");
                    // finish every page above the root one
                    List<PageManager.Page> pages = pm.pages;
                    if (pages != null && !pages.isEmpty()) {
                        int size = pm.pages.size();
                        // Pre-decrement keeps index 0 as the root: with 3 pages, indexes 2 and 1
                        // are finished and 0 stays; with 1 page the loop never runs.
                        while (--size > 0) {
                            PageManager.Page managedPage = pm.pages.get(size);
                            if (managedPage != null) {
                                managedPage.finish();
                            }
                        }
                    }

                    // select the tab, then the entry on the Me tab
                    if (Page.home == page) {
                        // Home selects tab 0 and shop tab 1; me, withdraw and invite select tab 2,
                        // and withdraw and invite also send HN_Me with 3 or 5.
                        EventBus.dispatchEvent("HN_Tab", 0);
                    } else if (Page.shop == page) {
                        EventBus.dispatchEvent("HN_Tab", 1);
                    } else {
                        EventBus.dispatchEvent("HN_Tab", 2);

                        if (Page.withdraw == page) {
                            EventBus.dispatchEvent("HN_Me", 3);
                        } else if (Page.invite == page) {
                            EventBus.dispatchEvent("HN_Me", 5);
                        }
                    }
                } else {
                    log("jumpToMainActivity but can recognize " + page.value);
                }
            } else if (Page.task_detail == page) {
                page = Page.from(pendingData.page);
                log("jumpToMainActivity page " + page.value);
                if (TextUtils.isEmpty(pendingData.offerId)) {
                    log("jumpToMainActivity page " + page.value + " but offerId is empty");
                } else {
                    OfferWallTaskManager.getInstance().queryTaskByOffer(pendingData.offerId, new TaskDetailJumpCallback(this, page));
                }
            } else if (Page.sign_continuous == page) {
                OfferWallTaskManager.getInstance().querySignInTasks(OWTask.PrmSignIn.Type.continuous, new SignContinuousJumpCallback(this));
            } else if (Page.webview == page) {
                // The web view jump needs a non-empty url and runs on the main thread through
                // BTWebJumpRunnable.
                if (TextUtils.isEmpty(pendingData.url)) {
                    log("jumpToWebView but url is empty");
                } else {
                    AndroidUtil.runOnMainThread(new BTWebJumpRunnable(this));
                }
            }

            // Cleared after any attempt made with all flags set, even when offerId or url was
            // empty, so each push is handled at most once.
            pendingData = null;
        } else {
            log("checkDoProcess but " + userInfoReady + taskReady + shareReady + " mCurProcessData:" + pendingData);
        }
    }

    /**
     * A null intent or a push whose payload is not page data is ignored; a new page push replaces
     * any pending one not yet processed.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        IRPushData pushData = IRPushData.parse(intent);
        if (pushData != null && pushData.data instanceof IRPushData.IRPageData) {
            IRPushData.IRPageData rec = (IRPushData.IRPageData) pushData.data;
            if (rec == null) {
                log("do process, but data is null");
            } else {
                log("process push data: " + new Gson().toJson(rec));
                pendingData = rec;
                tryProcess();
            }
        }
    }

    public enum Page {
        home("home"),
        shop("shop"),
        me("me"),
        withdraw("withdraw"),
        invite("invite"),
        task_detail("task_detail"),
        sign_continuous("sign_continuous"), 
        webview("webview");

        public String value;
        Page(String v) {
            value = v;
        }

        /**
         * Lookup from each constant's string value back to the constant, used by from.
         */
        private static Map<String, Page> pages = new HashMap<String, Page>() {{
            put(Page.home.value, Page.home);
            put(Page.shop.value, Page.shop);
            put(Page.me.value, Page.me);
            put(Page.withdraw.value, Page.withdraw);
            put(Page.invite.value, Page.invite);
            put(Page.task_detail.value, Page.task_detail);
            put(Page.sign_continuous.value, Page.sign_continuous);
            put(Page.webview.value, Page.webview);
        }};

        /**
         * Empty and unknown names fall back to home: "shop" gives shop, while "" or "abc" give
         * home.
         */
        public static Page from(String value) {
            if (TextUtils.isEmpty(value)) {
                return Page.home;
            }
            Page ret = pages.get(value);
            if (ret != null) {
                return ret;
            } else {
                log("jumpToMainActivity but can recognize " + value + " so return home");
                return Page.home;
            }
        }
    }

    /**
     * Lazily creates the single instance; the class lock stops two callers that both saw null from
     * each constructing one.
     */
    public static PageJumper getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (PageJumper.class) {
            if (instance == null) {
                instance = new PageJumper();
            }

            return instance;
        }
    }

    @Override
    public void onMessage(String eventName, Message msg) {
        // Only specific codes set a flag: HN_UserInfo with 2, HN_OWTaskMng with 4, HN_ShareMng
        // with 1. Other messages return without retrying, and flags are never reset.
        if (eventName.equals("HN_UserInfo")) {
            if (msg.what != 2) {
                return;
            }
            userInfoReady = true;
        } else if (eventName.equals("HN_OWTaskMng")) {
            if (msg.what != 4) {
                return;
            }
            taskReady = true;
        } else {
            if (!eventName.equals("HN_ShareMng") || msg.what != 1) {
                return;
            }
            shareReady = true;
        }

        tryProcess();
    }
}
