// Stand-in for the AdTiming SDK (com.adtbid.sdk), which no registry serves: an SDK error.
package com.adtbid.sdk.utils.error;

public class AdTimingError {

    public static final int CODE_NOT_READY = 1;

    public final int code;
    public final String message;

    public AdTimingError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
