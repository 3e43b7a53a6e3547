/*
 * Forwards a download result to the wrapped PositionCallback, with 1 as the second argument. A
 * null callback drops the result, and the EndCardManager argument is not kept.
 */
package app.position;

public class ReadyCallback implements EndCardDownloader.ResultCallback {

    public final PositionCallback callback;


    public ReadyCallback(EndCardManager endCardManager, PositionCallback callback) {
        this.callback = callback;
    }

    /**
     * @param result  true: 成功，false: 失败
     */
    @Override
    public void onResult(boolean result) {
        if(null != callback) {
            callback.onResult(result, 1);
        }
    }
}
