package app.tracking;

/**
 * A failed backend call. statusCode is the HTTP status, or 0 when the call failed on the device.
 */
public class ApiException extends RuntimeException {

    public final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public ApiException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public ApiException(int statusCode, Throwable cause) {
        super(cause);
        this.statusCode = statusCode;
    }
}
