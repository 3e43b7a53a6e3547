/*
 * Tracks per-unit ad position downloads and announces each ready unit to web views through
 * MessageDispatcher. stateMap holds each unit's state by unitId. readyMap is looked up by a unit's
 * depth: a unit with type 0 and a positive depth is announced only once that entry is SUCCESS, and
 * is otherwise parked as SUCCESS until flushReady. handleReady caches a downloaded unit and any
 * siblings that share its height, then passes each one to onDownloaded. When neither map holds
 * UNKNOEW, parked units are flushed and isDownloading is cleared. The single instance lives in
 * InstanceHolder.
 */
package app.position2;

import app.config.model.AdConfig;
import app.report.ReportHelper;
import app.timing.CallerInfo;
import app.timing.JsMessenger;
import app.timing.Logger;
import app.util.Utils;
import app.web.MessageDispatcher;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionManager {
    public static final String TAG;
    public Map<Integer, AdConfig> positions;
    /**
    * 下载中
    */
    public AtomicBoolean isDownloading = new AtomicBoolean(false);
    public int maxRetry = 30;
    public long pageLimit = 0L;
    public long lastSyncTime = 0L;
    public boolean enabled = true;
    /**
    * 各位置的下载状态
    */
    public Map<Integer, PositionManager.DownloadState> stateMap = new ConcurrentHashMap<>();
    /**
    * 下载结果记录
    */
    public Map<Integer, PositionManager.DownloadState> readyMap = new ConcurrentHashMap<>();
    /**
     * Downloaded configs keyed by unitId; flushReady uses this map to find the config for each
     * parked SUCCESS entry.
     */
    public Map<Integer, AdConfig> downloadedPositions = new ConcurrentHashMap<>();

    private PositionManager() {
        // pageLimit 由 maxRetry 向上取整得到
        double retry = this.maxRetry;
        // Dividing by 1.0 and rounding up leaves pageLimit equal to maxRetry, so 30 gives 30.
        this.pageLimit = (int) Math.ceil(retry / 1.0);
    }

    public enum DownloadState{
        UNKNOEW,
                SUCCESS,
                FAIL,
                SENDED
                ;

        private DownloadState() {
        }
    } public static JSONArray toJson(List<AdConfig> result) throws JSONException {
        // A null entry in the list becomes a JSON null at the same index, so output positions line
        // up with the input.
        JSONArray output = new JSONArray();
        for(AdConfig ret : result) {
            JSONObject item;
            if(ret == null) {
                item = null;
            } else {
                item = new JSONObject();
                // The keys are fixed wire names that differ from the field names, for example
                // "type" carries width and "ectype" carries type.
                item.put("id", ret.unitId);
                item.put("type", ret.width);
                item.put("key", ret.clickUrl);
                item.put("ecps", ret.meta);
                item.put("crid", ret.height);
                item.put("ecid", ret.depth);
                item.put("mpid", ret.rows);
                item.put("cpid", ret.cols);
                item.put("crps", ret.payload);
                item.put("ectype", ret.type);
                item.put("ecurl", ret.iconUrl);
                // application/zip 类型取 title 作为地址
                item.put("url", ret.subtitle.equals("application/zip") ? ret.title : ret.name);
            }
            output.put(item);
        }
        return output;
    } public final void flushReady(){
        // Announces each parked SUCCESS unit whose dependency has now succeeded and marks it
        // SENDED, so later flushes skip it; a depth with no readyMap entry counts as ready.
        for(Map.Entry<Integer, PositionManager.DownloadState> ent : this.stateMap.entrySet()) {
            PositionManager.DownloadState state = ent.getValue();
            if(state == PositionManager.DownloadState.SUCCESS) {
                AdConfig ad = this.downloadedPositions.get(ent.getKey());
                boolean ready = true;
                // Example: with type 0 and depth 7, readyMap {7: FAIL} keeps the unit waiting,
                // while {7: SUCCESS} or no key 7 lets it through.
                if(ad.type == 0 && ad.depth > 0 && this.readyMap.containsKey(ad.depth)) {
                    ready = this.readyMap.get(ad.depth) == PositionManager.DownloadState.SUCCESS;
                }
                if(ready) {
                    this.onReady(ad);
                    PositionCacheManager.getInstance().addCachedPos(ad.unitId);
                    this.stateMap.put(ad.unitId, PositionManager.DownloadState.SENDED);
                }
            }
        }
    } public final void onDownloaded(AdConfig ad, int id, boolean success){
        // SUCCESS here is the parked marker, stored when a good download still waits on its
        // dependency.
        PositionManager.DownloadState state = PositionManager.DownloadState.SUCCESS;
    Logger.logInfoWithTag(TAG, String.format("onDownloaded[%d] start", new Object[]{Integer.valueOf(ad != null?ad.unitId:id)}));
    if(ad != null) {
        if(success) {
            boolean ready = true;
            if(ad.type == 0 && ad.depth > 0 && this.readyMap.containsKey(ad.depth)) {
                ready = this.readyMap.get(ad.depth) == PositionManager.DownloadState.SUCCESS;
            }
            if(ready) {
                this.onReady(ad);
                PositionCacheManager.getInstance().addCachedPos(ad.unitId);
                this.stateMap.put(ad.unitId, PositionManager.DownloadState.SENDED);
            } else {
                this.stateMap.put(ad.unitId, state);
            }
        } else {
            // FAIL is not UNKNOEW, so a failed unit does not hold back overall completion.
            this.stateMap.put(ad.unitId, PositionManager.DownloadState.FAIL);
        }
    } else {
        // A null ad signals only that a dependency changed, so parked units are re-checked; id
        // then serves only in the log lines.
        this.flushReady();
    }

    Logger.logInfoWithTag(TAG, String.format("onDownloaded[%d] end", new Object[]{Integer.valueOf(ad != null?ad.unitId:id)}));
    Collection<PositionManager.DownloadState> downloadStates = this.readyMap.values();
    // Example: stateMap {1: SENDED, 2: FAIL} with readyMap {7: SUCCESS} counts as finished, but
    // any UNKNOEW entry in either map keeps isDownloading set; empty maps also count as finished.
    boolean allReady = !downloadStates.contains(PositionManager.DownloadState.UNKNOEW);
    Collection<PositionManager.DownloadState> stateSet = this.stateMap.values();
    if(stateSet.contains(PositionManager.DownloadState.UNKNOEW)) {
        allReady = false;
    }

    if(allReady) {
        // A final flush catches units parked before their dependency succeeded.
        this.flushReady();
        this.isDownloading.set(false);
        Logger.logInfoWithTag(TAG, "all position and endcard download finished");
    }

} public final void onReady(AdConfig ad){
    Logger.logInfoWithTag(TAG, String.format("onReady %d start", new Object[]{Integer.valueOf(ad.unitId)}));
    // Builds a single-unit wv.posReady message with states "new" for every dispatcher target; when
    // buildReadyJson returns null, nothing is broadcast.
    String message = buildReadyJson(Arrays.asList(new AdConfig[]{ad}), "wv.posReady", "new");
    if(message != null) {
        MessageDispatcher.MessageDispatcherHolder.INSTANCE.broadcastAll(message);
    }

    Logger.logInfoWithTag(TAG, String.format("onReady %d end", new Object[]{Integer.valueOf(ad.unitId)}));
} public final void handleReady(List<AdConfig> positionList, AdConfig ad){
    // Caches the unit by height and as a position, then marks it downloaded; ad.depth goes in as
    // id, which onDownloaded uses only for logging.
    PositionCacheManager.getInstance().positionsByKey.put(ad.height, ad);
    PositionCacheManager.getInstance().putPosition(ad);
    this.onDownloaded(ad, ad.depth, true);
    Iterator iterator = positionList.iterator();

    // Siblings that share the height but have another unitId take over its subtitle and title, so
    // toJson sends them the same url, and they are announced as downloaded too.
    while(iterator.hasNext()) {
        AdConfig ret = (AdConfig)iterator.next();
        if(ad.height == ret.height && ad.unitId != ret.unitId) {
            ret.subtitle = ad.subtitle;
            ret.title = ad.title;
            PositionCacheManager.getInstance().putPosition(ret);
            this.onDownloaded(ret, ad.depth, true);
        }
    }

} public final void reportDownload(boolean success, final int id, final String url){
    Object event = null;
    // Both branches send the url and the id as text under remarks; a null from Utils.buildEvent is
    // not dispatched.
    if(success) {
        event = Utils.buildEvent(null, "sdk_pos_download_success", new HashMap() {
            {
                this.put("url", url);
                this.put("remarks", id + "");
            }
        });
    } else {
        event = Utils.buildEvent(null, "sdk_pos_download_fail", new HashMap() {
            {
                this.put("url", url);
                this.put("remarks", id + "");
            }
        });
    }

    if(event != null) {
        ReportHelper.dispatchEvent(null, (JSONObject)event);
    }

} public static String buildReadyJson(List<AdConfig> positionList, String type, String states){
    JSONObject json = null;

    try {
        json = new JSONObject();
        json.put("type", type);
        json.put("srcType", "sdk");
        json.put("states", states);
        json.put("pos", toJson(positionList));
        String message = JsMessenger.serialize(json);
        return message;
    } catch (Exception ex) {
        String msg = ex.getMessage();
        ReportHelper.reportError(null, msg, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        return null;
    }
} public static final class InstanceHolder{
    /**
     * The instance is built when InstanceHolder is first accessed.
     */
    public static final PositionManager INSTANCE = new PositionManager();
} static {
TAG = "h";
}
}
