/*
 * Passes a download result on to a PositionCallback, always with 0 elapsed seconds; a null
 * listener drops the result.
 */
package app.position;

public class ListenerAdapter implements PositionDownloader.ResultCallback {
    public final PositionCallback listener;

    public ListenerAdapter(PositionManager mngr, PositionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success) {
        if (listener != null) {
            listener.onResult(success, 0);
        }
    }
}
