package app.push.toast.res;

import java.util.HashMap;

/**
 * Key -> string resource id table, filled by RewardToast on first use.
 */
public class ResourceCache {

    public static HashMap<String, Integer> stringIds;
}
