/*
 * Reconciles a freshly received position configuration with the cached state and starts the
 * downloads the changes require. onConfigReceived compares the new units with the cache by unitId
 * and by height, and the new end-card rules by priority. It then updates the shared cache and
 * deletes files that no unit uses any more. Next it resets the manager's tracking maps and
 * launches position and end-card downloads on the scheduler's executor. Results come back into the
 * same manager through PositionDownloadListener and EndcardDownloadListener. Both the early return
 * taken when nothing needs downloading and the error callback clear the manager's isDownloading
 * flag.
 */
package app.position2;

import android.os.Build;
import android.text.TextUtils;

import app.config.model.AdConfig;
import app.config.model.ConfigData;
import app.config.model.ConfigRule;
import app.position.EndCardDownloader;
import app.position.EndCardManager;
import app.position.ListenerAdapter;
import app.position.PositionDownloader;
import app.position.ReadyCallback;
import app.report.ConfigListener;
import app.report.ReportHelper;
import app.text.StringUtil;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.timing.Scheduler;
import app.storage.FileCache;
import app.util.Utils;
import app.web.WebViewManager;
import app.web.MessageDispatcher;
import app.webview.WebViewBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONObject;

public class PositionConfigCallback implements ConfigListener {
    public final PositionManager manager;

    public PositionConfigCallback(PositionManager manager2) {
        this.manager = manager2;
    }

    @Override
    public void onConfigReceived(ConfigData config) {
        PositionCacheManager cacheManager = PositionCacheManager.getInstance();
        List<AdConfig> positions = config.units;
        // ids indexes the new units by unitId; keys keeps only the first unit seen for each
        // height, so later units sharing that height do not replace it.
        Map<Integer, AdConfig> ids = new HashMap<>();
        Map<Integer, AdConfig> keys = new HashMap<>();
        for (AdConfig position : positions) {
            ids.put(Integer.valueOf(position.unitId), position);
            if (!keys.containsKey(Integer.valueOf(position.height))) {
                keys.put(Integer.valueOf(position.height), position);
            }
        }
        Map<Integer, AdConfig> validPositions = new HashMap<>();
        Map<Integer, AdConfig> downloadPositions = new HashMap<>();
        LinkedList<AdConfig> removedPositions = new LinkedList<>();
        LinkedList<AdConfig> updatedPositions = new LinkedList<>();
        // Cached units missing from the new config are dropped and their files deleted, unless
        // another cached unit still uses the same height; units kept with an unchanged height
        // count as updated.
        for (AdConfig pos : cacheManager.positions.values()) {
            if (!ids.containsKey(Integer.valueOf(pos.unitId))) {
                removedPositions.add(pos);
                cacheManager.positions.remove(Integer.valueOf(pos.unitId));
                cacheManager.deleteCachedFiles(pos);
            } else {
                AdConfig config2 = ids.get(Integer.valueOf(pos.unitId));
                if (pos.height == config2.height) {
                    updatedPositions.add(pos);
                }
            }
        }
        // Decides for each new unit whether it can reuse cached content. A new unit, or a known
        // unit whose height changed, takes title and subtitle from the cached entry for its height
        // and counts as updated. A known unit with the same height needs nothing.
        for (AdConfig pos2 : ids.values()) {
            if (!cacheManager.positions.containsKey(Integer.valueOf(pos2.unitId))) {
                AdConfig cacheInfo = cacheManager.positionsByKey.get(Integer.valueOf(pos2.height));
                if (cacheInfo != null) {
                    pos2.subtitle = cacheInfo.subtitle;
                    pos2.title = cacheInfo.title;
                    cacheManager.positions.put(Integer.valueOf(pos2.unitId), pos2);
                    updatedPositions.add(pos2);
                    continue;
                }
            } else {
                AdConfig cachePos = cacheManager.positions.get(Integer.valueOf(pos2.unitId));
                if (cachePos.height != pos2.height) {
                    AdConfig cacheInfo2 = cacheManager.positionsByKey.get(Integer.valueOf(pos2.height));
                    if (cacheInfo2 != null) {
                        pos2.subtitle = cacheInfo2.subtitle;
                        pos2.title = cacheInfo2.title;
                        cacheManager.positions.put(Integer.valueOf(pos2.unitId), pos2);
                        updatedPositions.add(pos2);
                        continue;
                    }
                } else {
                    // Already cached with the same height, so there is nothing to reuse or
                    // download; the previous loop already counted it as updated.
                    continue;
                }
            }
            // Reached only when no cached entry exists for the unit's height.
            validPositions.put(Integer.valueOf(pos2.unitId), pos2);
        }
        // Height entries that no new unit uses are dropped along with their files.
        for (AdConfig pos3 : cacheManager.positionsByKey.values()) {
            if (!keys.containsKey(Integer.valueOf(pos3.height))) {
                cacheManager.positionsByKey.remove(Integer.valueOf(pos3.height));
                cacheManager.deleteCachedFiles(pos3);
            }
        }
        // downloadPositions is keyed by height, so only the first unit met for each uncached
        // height is fetched, while every unit at that height is tracked. Example: units 1 and 2 at
        // uncached height 5 give one download and two tracked units.
        for (AdConfig pos4 : ids.values()) {
            if (!cacheManager.positionsByKey.containsKey(Integer.valueOf(pos4.height))) {
                if (!downloadPositions.containsKey(Integer.valueOf(pos4.height))) {
                    downloadPositions.put(Integer.valueOf(pos4.height), pos4);
                }
                if (!validPositions.containsKey(Integer.valueOf(pos4.unitId))) {
                    validPositions.put(Integer.valueOf(pos4.unitId), pos4);
                }
            }
        }
        // The cache's pending and removed lists are overwritten with this refresh's results, not
        // merged.
        cacheManager.pendingPositions.replaceAll(updatedPositions);
        cacheManager.removedPositions.replaceAll(removedPositions);
        // downloadPositions2 holds every unit to track (from validPositions), while keyPositions
        // holds the single download per height (from downloadPositions).
        ArrayList<AdConfig> downloadPositions2 = new ArrayList<>(validPositions.values());
        ArrayList<AdConfig> keyPositions = new ArrayList<>(downloadPositions.values());
        List<ConfigRule> endcards = config.rules;
        ArrayList<ConfigRule> endcards2 = new ArrayList<>();
        // Rules whose priority already has a loaded web view are left out of endcards2, so they
        // take no part in the end-card comparison below.
        for (ConfigRule endcard : endcards) {
            // reading this static field forces class initialization
            String unusedTag = WebViewManager.TAG;
            if (WebViewManager.EcWebViewManagerHolder.INSTANCE.getWebView(endcard.priority) == null) {
                endcards2.add(endcard);
            }
        }
        LinkedList<ConfigRule> endcardsLa = new LinkedList<>();
        LinkedList<ConfigRule> endcardsLp = new LinkedList<>();
        LinkedList<ConfigRule> lefts = new LinkedList<>();
        for (ConfigRule endcard3 : cacheManager.endcards.values()) {
            boolean stillConfigured = false;
            // Both branches compute the same result: whether any rule in endcards2 has this rule's
            // priority. Streams are used only from API level 24, where they are available.
            if (Build.VERSION.SDK_INT >= 24) {
                Stream matches = endcards2.stream().filter(new EndcardIdPredicate(cacheManager, endcard3));
                if (matches == null || matches.count() <= 0) {
                    stillConfigured = false;
                } else {
                    stillConfigured = true;
                }
            } else {
                Iterator<ConfigRule> it = endcards2.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (endcard3.priority == it.next().priority) {
                            stillConfigured = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // A dropped end card loses its cache entry, every file named by its tags, and each
            // tag's header file.
            if (!stillConfigured) {
                cacheManager.endcards.remove(Integer.valueOf(endcard3.priority));
                Iterator<String> it2 = endcard3.tags.iterator();
                while (it2.hasNext()) {
                    String tag = it2.next();
                    FileCache.delete(AppContext.getApplication(), tag, null);
                    FileCache.delete(AppContext.getApplication(), tag, "-header");
                }
                endcardsLp.add(endcard3);
            } else {
                lefts.add(endcard3);
            }
        }
        // Only priorities not yet cached are added and queued in endcardsLa for download; rules
        // already cached are not fetched again.
        Iterator<ConfigRule> it3 = endcards2.iterator();
        while (it3.hasNext()) {
            ConfigRule endcard2 = it3.next();
            if (!cacheManager.endcards.containsKey(Integer.valueOf(endcard2.priority))) {
                cacheManager.endcards.put(Integer.valueOf(endcard2.priority), endcard2);
                endcardsLa.add(endcard2);
            }
        }
        // Maps each unit's clickUrl to its unitId; when units share a clickUrl, the later unit in
        // config order wins. The cache map is pruned to the new keys and then overwritten rather
        // than cleared, which keeps keys present in both configs readable throughout.
        Map<String, Integer> posIdsByKey = new HashMap<>();
        for (AdConfig position2 : config.units) {
            posIdsByKey.put(position2.clickUrl, Integer.valueOf(position2.unitId));
        }
        for (String key : cacheManager.posIdsByKey.keySet()) {
            if (!posIdsByKey.containsKey(key)) {
                cacheManager.posIdsByKey.remove(key);
            }
        }
        for (Map.Entry<String, Integer> entry : posIdsByKey.entrySet()) {
            cacheManager.posIdsByKey.put(entry.getKey(), entry.getValue());
        }
        if (!removedPositions.isEmpty()) {
            if (!removedPositions.isEmpty()) {
                // Broadcasts a wv.posReady delete message listing the removed positions; nothing
                // is sent if building the message returns null.
                String message = PositionManager.buildReadyJson(removedPositions, "wv.posReady", "delete");
                if (message != null) {
                    MessageDispatcher.MessageDispatcherHolder.INSTANCE.broadcastAll(message);
                }
            }
        }
        // Updated units of type 0 whose positive depth names an end card without a loaded web view
        // are collected, so they can be tracked as already downloaded below.
        ArrayList<AdConfig> ecWebViewPositions = new ArrayList<>();
        if (!updatedPositions.isEmpty()) {
            ArrayList<AdConfig> positions2 = new ArrayList<>();
            for (AdConfig pos5 : updatedPositions) {
                if (pos5.type == 0) {
                    int depth = pos5.depth;
                    if (depth > 0) {
                        // reading this static field forces class initialization
                        String unusedTag = WebViewManager.TAG;
                        if (WebViewManager.EcWebViewManagerHolder.INSTANCE.getWebView(depth) == null) {
                            ecWebViewPositions.add(pos5);
                            continue;
                        }
                    }
                }
                positions2.add(pos5);
            }
        }
        // The cache updates above stand either way. With no height to fetch and no new end card,
        // the flag is cleared and no tracking state is reset.
        if (keyPositions.isEmpty() && endcardsLa.isEmpty()) {
            this.manager.isDownloading.set(false);
            Logger.logInfoWithTag(PositionManager.TAG, "no position or endcard should be update");
            return;
        }
        PositionManager manager2 = this.manager;
        List<Integer> customMetrics = config.ids;
        PositionManager.DownloadState defaultDownloadState = PositionManager.DownloadState.UNKNOEW;
        // The tracking maps are rebuilt for this round. Every tracked unit starts as UNKNOEW, and
        // the ecWebViewPositions units are then written as SUCCESS, so SUCCESS wins for a unit in
        // both lists. Each new end-card priority starts as UNKNOEW in readyMap.
        manager2.downloadedPositions.clear();
        for (AdConfig item : downloadPositions2) {
            manager2.downloadedPositions.put(Integer.valueOf(item.unitId), item);
        }
        for (AdConfig itemEc : ecWebViewPositions) {
            manager2.downloadedPositions.put(Integer.valueOf(itemEc.unitId), itemEc);
        }
        manager2.stateMap.clear();
        for (AdConfig item2 : downloadPositions2) {
            manager2.stateMap.put(Integer.valueOf(item2.unitId), defaultDownloadState);
        }
        for (AdConfig itemEc2 : ecWebViewPositions) {
            manager2.stateMap.put(Integer.valueOf(itemEc2.unitId), PositionManager.DownloadState.SUCCESS);
        }
        manager2.readyMap.clear();
        Iterator<ConfigRule> it5 = endcardsLa.iterator();
        while (it5.hasNext()) {
            ConfigRule endcard4 = it5.next();
            manager2.readyMap.put(Integer.valueOf(endcard4.priority), defaultDownloadState);
        }
        Iterator<AdConfig> it6 = keyPositions.iterator();
        while (true) {
            if (!it6.hasNext()) {
                break;
            }
            AdConfig position3 = it6.next();
            // Each downloaded height reports a pos_init event attributed to its unit.
            JSONObject event = Utils.buildEvent(null, "pos_init", null);
            if (event != null) {
                ReportHelper.dispatchEvent(position3, event);
            }
            String str = PositionManager.TAG;
            Logger.logInfoWithTag(str, String.format("download position[%d] start", Integer.valueOf(position3.unitId)));
            // Only a unit with width 0 whose name ends in .zip (any case) is fetched; any other
            // unit is reported as successfully downloaded at once and passed to handleReady.
            // Example: "a.ZIP" with width 0 is downloaded, "a.html" is not.
            if (position3.width != 0 || !position3.name.toLowerCase().endsWith(".zip")) {
                manager2.reportDownload(true, position3.unitId, position3.name);
                AdConfig config3 = app.position.PositionManager.InstanceHolder.instance.getPositionData(position3.unitId);
                // If the unit already known to the global position manager is clickable and its
                // iconUrl changed to a non-empty value, a loadWv command is sent for this unitId
                // with the new unit's JSON.
                if (config3 != null && config3.clickable && !TextUtils.isEmpty(position3.iconUrl) && !position3.iconUrl.equals(config3.iconUrl)) {
                    JSONObject positionObj = Utils.toPositionJson(position3);
                    Logger.logInfo(StringUtil.newBuilder(str, "   downloadPosition  posid:").append(position3.unitId).append("  ecurl:").append(position3.iconUrl).toString());
                    new WebViewBridge(position3.unitId).handleCommand(AppContext.getApplication().getApplicationContext(), "loadWv", positionObj);
                }
                position3.subtitle = "unknow";
                manager2.handleReady(downloadPositions2, position3);
            } else {
                app.position.PositionManager m2 = app.position.PositionManager.InstanceHolder.instance;
                PositionDownloadListener listener = new PositionDownloadListener(manager2, position3, downloadPositions2);
                // The unit is registered with the global position manager before its download
                // starts; the outcome reaches PositionDownloadListener through the adapter, with
                // the full tracked list passed along for handleReady.
                m2.positionData.put(position3.unitId, position3);
                PositionDownloader d = new PositionDownloader(position3, customMetrics, new ListenerAdapter(m2, listener));
                Scheduler.executor.execute(d);
            }
        }
        // Each new end card downloads independently on the executor, and EndcardDownloadListener
        // records its outcome in readyMap by priority.
        Iterator<ConfigRule> it7 = endcardsLa.iterator();
        while (it7.hasNext()) {
            ConfigRule endcard5 = it7.next();
            Logger.logInfoWithTag(PositionManager.TAG, String.format("download endcard[%d] start", Integer.valueOf(endcard5.priority)));
            EndCardManager m3 = EndCardManager.EndCardManagerHolder.INSTANCE;
            EndcardDownloadListener endcardDownloadListener = new EndcardDownloadListener(manager2, endcard5);
            EndCardDownloader d2 = new EndCardDownloader(endcard5, customMetrics, new ReadyCallback(m3, endcardDownloadListener));
            Scheduler.executor.execute(d2);
        }
    }

    @Override
    public void onConfigError(String err) {
        // Clears the downloading flag, since no download was started, then reports the error with
        // the caller's file and method names.
        this.manager.isDownloading.set(false);
        ReportHelper.reportError(null, err, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        Logger.logErrorWithTag(PositionManager.TAG, "lazy config request error, " + err);
    }
}
