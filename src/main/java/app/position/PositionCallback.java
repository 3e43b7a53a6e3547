/*
 * Receives whether position loading succeeded, with an elapsed time in seconds.
 */
package app.position;

public interface PositionCallback {
    void onResult(boolean isSuccess, int elapsedSeconds);
}
