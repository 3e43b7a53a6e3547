/*
 * Receives adapter events either as serialized JSON or as name plus parameters.
 */
package ads.btiming.sdk.adapter;

public interface AdEventCallback {

    void onJsonEvent(String message);

    void onEvent(String event, String params);
}
