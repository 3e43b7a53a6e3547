package app.log.upload;

import android.text.TextUtils;

import app.config.model.ConfigData;
import lib.timing.sdk.util.store.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The log records waiting to go out (LogManager adds them; UploadTask takes them, on each tick of
 * PeriodicTrackTask). Lock the instance to touch logs.
 */
public class LogUploader {
    public static LogUploader instance;

    public final List<JSONObject> logs = new ArrayList<>();

    public static synchronized LogUploader getInstance() {
        if (instance == null) {
            instance = new LogUploader();
        }
        return instance;
    }

    /**
     * True while records wait.
     */
    public synchronized boolean isEnabled() {
        return !logs.isEmpty();
    }

    /**
     * The SDK config's log URL (endpoint host + path); "" until the config has come.
     */
    public String getEndpoint() {
        ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
        if (config == null || config.endpoint == null || TextUtils.isEmpty(config.endpoint.host)) {
            return "";
        }
        return config.endpoint.host + config.endpoint.path;
    }
}
