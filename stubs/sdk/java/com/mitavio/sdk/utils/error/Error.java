// Stand-in for the MitaVio mediation SDK, which no registry serves: an SDK error.
package com.mitavio.sdk.utils.error;

public class Error {

    private final int errorCode;
    private final String errorMessage;
    private final int internalCode;

    public Error(int errorCode, String errorMessage, int internalCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.internalCode = internalCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "Error{code=" + errorCode + ", message=" + errorMessage + ", internalCode=" + internalCode + "}";
    }
}
