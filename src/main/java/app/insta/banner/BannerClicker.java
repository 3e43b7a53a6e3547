/*
 * Handles a tap on the banner at a list position. It builds the landing URL from the banner data
 * in IRDataMng, reports a clickBanner analytics event, then acts on the banner's click type: it
 * opens an in-app web view or the browser, or dispatches events. A single lazily created instance
 * is shared through getInstance. Every read of the banner list is guarded by a size check, so an
 * out-of-range position does not throw.
 */
package app.insta.banner;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.AnalyticsSdk;
import app.settings.AppSettings;
import app.event.bus.EventBus;
import app.offerwall.web.ActivityHolder;
import app.util2.AndroidUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.melrador.downloader.activity.BTWebActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

public class BannerClicker {
    public static BannerClicker instance;


    public void onBannerClick(final Context ctx, final int position, final ClickCallback callback) {
        String landingPageUrl = null;
        // For an out-of-range position the URL stays null and becomes an empty string below.
        if (position < IRDataMng.INSTANCE().banners.size()) {
            IRDataMng.Banner selBanner = IRDataMng.INSTANCE().banners.get(position);
            if (!TextUtils.isEmpty(selBanner.landingPage)) {
                String landingPage = selBanner.landingPage;
                String url = selBanner.subLandingPage;
                // put the encoded sub page into the {url} slot of the landing page
                if (!TextUtils.isEmpty(url) && landingPage.contains("{url}")) {
                    // Placeholders in the sub page are resolved before encoding, so their values
                    // get encoded too; the landing page's own placeholders are resolved after the
                    // substitution.
                    url = AndroidUtil.replaceUrlPlaceholders(url);
                    try {
                        url = URLEncoder.encode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    landingPage = landingPage.replace("{url}", url);
                }
                landingPageUrl = landingPage;
                landingPageUrl = AndroidUtil.replaceUrlPlaceholders(landingPageUrl);
            } else {
                String msg = String.format("banner at %d landingPage is empty", position);

                AndroidUtil.logLong(msg, false);
            }

        }

        if (landingPageUrl == null)
            landingPageUrl = "";

        // For example, position 7 with only 3 banners gives null title and click type, so the
        // event field reads "7,null,null," and the method returns at the click-type check.
        String title = position < IRDataMng.INSTANCE().banners.size() ? IRDataMng.INSTANCE().banners.get(position).title : null;
        String clickType = position < IRDataMng.INSTANCE().banners.size() ? IRDataMng.INSTANCE().banners.get(position).clickType : null;

        String opField = String.format("%d,%s,%s,%s", position, title, clickType, landingPageUrl);
        AnalyticsSdk.reportEvent("clickBanner", "taskPage", null, opField);

        // With no click type nothing opens, but the analytics event has already been sent.
        if (TextUtils.isEmpty(clickType))
            return;

        if (clickType.equals(IRDataMng.Banner.CLK_webview)) {
            // GP builds open the page in the browser instead of the in-app web view
            boolean disableFunctions = AppSettings.type.equals("GP");
            boolean closable = position < IRDataMng.INSTANCE().banners.size() ? IRDataMng.INSTANCE().banners.get(position).closable : false;
            boolean showTitleBar = !disableFunctions && closable;
            if (!disableFunctions)
                BTWebActivity.launch(ctx, title, landingPageUrl, null, showTitleBar);
            else {
                AndroidUtil.openBrowser(ctx, landingPageUrl);
            }


        } else if (clickType.equals(IRDataMng.Banner.CLK_browser)) {

            AndroidUtil.openBrowser(ctx, landingPageUrl);
        } else if (clickType.equals(IRDataMng.Banner.CLK_invite)) {
            EventBus.dispatchEvent("HN_Tab", 2);
            EventBus.dispatchEvent("HN_Me", 5);
        } else if (clickType.equals(IRDataMng.Banner.CLK_download)) {
            AndroidUtil.logLong("download in banner is not supported now", false);

        }

        // A non-null callback must be an ActivityHolder or the cast throws; its activity is
        // finished only for invite clicks.
        if (callback != null) {
            ActivityHolder holder = (ActivityHolder) callback;
            if (clickType.equals(IRDataMng.Banner.CLK_invite)) {
                holder.activity.finish();
            }
        }

    }

    /**
     * Double-checked locking creates the shared instance on the first call.
     */
    public static BannerClicker getInstance() {
        if (instance == null) {
            synchronized (BannerClicker.class) {
                if (instance == null) {
                    instance = new BannerClicker();
                }
            }
        }
        return instance;
    }



    /**
     * Has no methods; onBannerClick treats any non-null callback as an ActivityHolder.
     */
    public interface ClickCallback {
    }

}
