/*
 * Holds a single public string constant, TAG, for use in log calls.
 */
package ads.btiming.sdk.adapter;

public class AdConstants {

    public static final String TAG = "f";

}
