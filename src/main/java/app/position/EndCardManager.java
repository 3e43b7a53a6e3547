/*
 * Keeps end card configs keyed by id, along with their on-disk locations under the app files
 * directory. serializeEndCards writes the id and version of each entry in endCards as Base64 JSON.
 * update reads that same format back from the KeyValueStore "EndCard" key into loadedEndCards,
 * keeping only cards whose index.html exists. EndCardCallback tallies download results on the
 * shared holder instance and tells the listener once all results are in. ConfigRule fields are
 * reused: priority holds the id, weight the version and group the file URL.
 */
package app.position;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.config.model.ConfigRule;
import app.report.ReportHelper;
import lib.timing.sdk.util.store.KeyValueStore;
import app.storage.FileCache;

import java.io.File;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a KeyValueStore observer. The first update loads saved end card records into
 * loadedEndCards and then unregisters.
 */
public class EndCardManager implements Observer {

    /**
     * Keyed by end card id; PositionImpl.canDisplay looks cards up here.
     */
    public Map<Integer, ConfigRule> endCards = new ConcurrentHashMap<>();


    public PositionCallback listener;

    /**
     * Download results so far; EndCardCallback compares their sum with totalCount while holding
     * the manager's lock.
     */
    public AtomicInteger failCount = new AtomicInteger(0);
    public AtomicInteger successCount = new AtomicInteger(0);
    /**
     * Number of expected results; the listener fires when successes plus failures equal it. It is
     * read only under the manager's lock.
     */
    public int totalCount;

    /**
     * Built by update and null until update finds saved data.
     */
    public Map<Integer, ConfigRule> loadedEndCards;

    public ConfigRule getEndCard(int id) {
        return endCards.get(id);
    }


    /**
     * Example: one card with id 3 and version 2 becomes [{"id":3,"ver":2}], which is then
     * Base64-encoded with Base64.DEFAULT, the same flag update decodes with. Any JSONException
     * from put propagates to the caller.
     */
    public final String serializeEndCards() throws JSONException {
        JSONArray JResult = new JSONArray();

        for(Map.Entry<Integer, ConfigRule> entry : endCards.entrySet()) {
            ConfigRule endCard = entry.getValue();
            if(null == endCard) {
                continue;
            }

            JSONObject object = new JSONObject();
            object.put("id", endCard.priority);
            object.put("ver", endCard.weight);

            JResult.put(object);
        }
        String str = JResult.toString();
        Logger.logInfo("Save EndCards : " + str);
        return new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
    }

    /**
     * Gives <filesDir>/talrinix/<id>. Without a context, filesDir is empty and the path becomes
     * "/talrinix/<id>".
     */
    public String getEndCardDir(int id) {
        Context context = AppContext.getApplication();
        String filesDir = "";
        if(null != context) {
            filesDir = context.getFilesDir().getAbsolutePath();
        }
        String dir = new StringBuilder().append(filesDir).append(File.separator).append("talrinix").append(File.separator).append(id).toString();
        Logger.logInfo("EndCard file dir : " + dir);
        return dir;
    }

    public String getEndCardUrl(int id) {
        StringBuilder entryFile = new StringBuilder().append("file://").append(getEndCardDir(id));
        return entryFile.append(File.separator).append("index.html").toString();
    }

    /**
     * The callback is not stored; the listener is set only through EndCardCallback.
     */
    public EndCardManager(
            ReadyCallback callback) {

    }

    /**
     * Ignores both arguments and rereads EndCard from the KeyValueStore.
     */
    @Override
    public void update(Observable o, Object arg) {
        // An absent or empty value skips parsing, but the observer is still removed below.
        String endCardData = KeyValueStore.Holder.INSTANCE.get("EndCard", String.class);
        Logger.logInfo("endCard syncData original Data: " + endCardData);
        if (!TextUtils.isEmpty(endCardData)) {
            loadedEndCards = new ConcurrentHashMap<>();
            try {
                String json = new String(Base64.decode(endCardData, Base64.DEFAULT));
                Logger.logInfo("endCard syncData : " + json);
                JSONArray data = new JSONArray(json);
                ConfigRule ecc;
                for (int i = 0; i < data.length(); i++) {
                    // optJSONObject returns null for entries that are not objects, and those are
                    // skipped; optInt returns 0 for a missing id or ver.
                    JSONObject object = data.optJSONObject(i);
                    if (null == object) {
                        ecc = null;
                    } else {
                        ecc = new ConfigRule();
                        ecc.priority = object.optInt("id");
                        ecc.weight = object.optInt("ver");
                    }
                    if (null != ecc) {
                        if (FileCache.exists(getEndCardUrl(ecc.priority).substring(7))) {
                            ecc.group = getEndCardUrl(ecc.priority);
                            loadedEndCards.put(ecc.priority, ecc);
                        } else {
                            JSONObject eventData = new JSONObject();

                            eventData.put("event", "ec_res_not_found");
                            eventData.put("tid", "sdk");
                            eventData.put("ecid", Integer.valueOf(ecc.priority));
                            ReportHelper.dispatchEvent(null, eventData);
                        }
                    }
                }
            } catch (Throwable e) {
                // Bad Base64 or JSON lands here; cards put before the failure stay in
                // loadedEndCards.
                Logger.logError(new StringBuilder().append("EndCard SyncData Error : ").append(e.getLocalizedMessage()).toString());
                ReportHelper.reportError(null, String.format("syncData error, %s", e.getMessage()), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }
        // Runs on every path, including empty data and errors, so only the first notification
        // loads anything.
        KeyValueStore.Holder.INSTANCE.deleteObserver(this);
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used.
     */
    public static final class EndCardManagerHolder {
        public static final EndCardManager INSTANCE;

        static
		{
            INSTANCE = new EndCardManager(null);
        }
    }


    public static class EndCardCallback implements EndCardDownloader.ResultCallback {



        /**
         * Sets the shared manager's listener, replacing any earlier one; a null callback leaves
         * the current listener as it is.
         */
        public EndCardCallback(ReadyCallback callback) {
            if (callback != null) {
                EndCardManagerHolder.INSTANCE.listener = callback.callback;
            }
        }



        /**
         *
         * @param result   true: 成功，false: 失败
         */
        @Override
        public void onResult(boolean result) {
            // The count and the completion check run together under the manager's lock, so only
            // the last result sees the total reached.
            synchronized (EndCardManagerHolder.INSTANCE) {
                // Trace with totalCount 3 and results true, false, true: the sums are 1, 2 and 3,
                // so only the third call notifies. It passes false, because 2 successes differ
                // from 3.
                if(result) {
                    EndCardManagerHolder.INSTANCE.successCount.incrementAndGet();
                } else {
                    EndCardManagerHolder.INSTANCE.failCount.incrementAndGet();
                }

                if(EndCardManagerHolder.INSTANCE.successCount.get() + EndCardManagerHolder.INSTANCE.failCount.get() == EndCardManagerHolder.INSTANCE.totalCount) {

                    if(null != EndCardManagerHolder.INSTANCE.listener) {
                        EndCardManagerHolder.INSTANCE.listener.onResult(EndCardManagerHolder.INSTANCE.successCount.get() == EndCardManagerHolder.INSTANCE.totalCount, 1);
                    }
                }
            }
        }
    }
}
