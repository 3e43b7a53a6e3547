/*
 * A string map created with one entry, key "sceneName", set to the given scene name.
 */
package app.ads.mediation;

import java.util.HashMap;

public class SceneParamMap extends HashMap<String, String> {
    public final String sceneName;

    public SceneParamMap(IronSourceOfferwall owner, String sceneNameParam) {
        this.sceneName = sceneNameParam;
        put("sceneName", sceneName);
    }
}
