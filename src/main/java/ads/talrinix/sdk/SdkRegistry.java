/*
 * Holds a static instance slot and a static map of ReservedStub entries by string key.
 */
package ads.talrinix.sdk;

import app.timing.ReservedStub;

import java.util.HashMap;
import java.util.Map;

public class SdkRegistry {

    public static SdkRegistry instance;
    public static Map<String, ReservedStub> registry = new HashMap<>();
}
