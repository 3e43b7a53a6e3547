/*
 * Callback for SDK initialization: progress value, error message, or success.
 */
package ads.talrinix.sdk;

public interface InitCallback2 {

    void onProgress(int progress);

    void onError(String message);

    void onSuccess();

}
