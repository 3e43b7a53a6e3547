package app.timing;

/**
 * Util class that discovers information about the caller as a static debugging utility.
 */
public class CallerInfo {
    public static String getCallerFileName() {
        // Index 3 skips getStackTrace, this method and the calling method, naming that method's
        // caller.
        return Thread.currentThread().getStackTrace()[3].getFileName();
    }
    public static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }
}
