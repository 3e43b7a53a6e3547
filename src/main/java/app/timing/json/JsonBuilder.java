package app.timing.json;

import app.config.model.AdConfig;
import app.position2.PositionManager;
import app.timing.JsMessenger;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The position and init messages the SDK's pages get.
 */
public class JsonBuilder {

    /**
     * A position in the form wv.posReady lists it; null for no position.
     */
    public static JSONObject buildPosition(AdConfig pos) throws JSONException {
        if (pos == null) {
            return null;
        }
        return PositionManager.toJson(Collections.singletonList(pos)).getJSONObject(0);
    }

    /**
     * The page's first message: its kind ("pos", or "ec" for an end card), its position and the
     * config's extra data.
     */
    public static JSONObject buildInit(String type, int sourceType, AdConfig pos, Object extra) throws JSONException {
        JSONObject init = JsMessenger.createEvent(type);
        init.put("srcType", sourceType != 0 ? "ec" : "pos");
        init.put("pos", buildPosition(pos));
        init.put("extra", JSONObject.wrap(extra));
        return init;
    }
}
