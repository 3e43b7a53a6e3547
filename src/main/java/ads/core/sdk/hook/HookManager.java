package ads.core.sdk.hook;

/**
 * Holds the host app's activity hook; none unless the host sets one.
 */
public class HookManager {
    public ActivityHook activityHook;

    public static final class Holder {
        public static final HookManager instance = new HookManager();
    }
}
