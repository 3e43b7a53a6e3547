package app.tracking;

import org.json.JSONObject;

/**
 * One entry of a store app's CategoryTranslations, kept as the server sent it.
 */
public class AppInfoModel {

    public final JSONObject values;

    public AppInfoModel(JSONObject values) {
        this.values = values;
    }
}
