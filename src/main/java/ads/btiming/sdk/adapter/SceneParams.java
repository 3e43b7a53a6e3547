/*
 * A map pre-filled with one sceneName entry; the same value is also kept in the sceneName field.
 */
package ads.btiming.sdk.adapter;

import java.util.HashMap;

public class SceneParams extends HashMap<String, String> {

    public final String sceneName;

    public SceneParams(IronSourceOfferwall adAdapter, String sceneName1) {
        super();
        this.sceneName = sceneName1;
        put("sceneName", sceneName1);
    }

}
