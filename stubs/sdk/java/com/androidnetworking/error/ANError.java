// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves under this name: a failed request: the HTTP status and body, or the exception.
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    private int errorCode;
    private String errorBody;
    private String errorDetail;
    private Response response;

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }

    public ANError(String message, Response response, Throwable cause) {
        super(message, cause);
        this.response = response;
    }

    /** A reply with an error status. */
    public ANError(Response response, String errorBody) {
        super("HTTP " + response.code());
        this.response = response;
        this.errorCode = response.code();
        this.errorBody = errorBody;
        this.errorDetail = "responseFromServerError";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public Response getResponse() {
        return response;
    }
}
