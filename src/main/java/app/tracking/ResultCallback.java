package app.tracking;

/**
 * A generic callback interface.
 *
 * @param <T> The type of results
 */
public interface ResultCallback<T> {

  /**
   * Called if an error occurs.
   *
   * @param exception the exception describing the error
   */
  void onError(Exception exception);

  /**
   * Called if the operation was successful.
   *
   * @param result the result
   */
  void onSuccess(T result);
}
