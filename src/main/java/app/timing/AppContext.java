package app.timing;

import android.Manifest;
import android.app.Application;

import lib.timing.sdk.SdkConfig;

/**
 * The timing SDK's context: the application and the SDK config chosen at init (MainActivity), and
 * the permissions the SDK needs before it inits.
 */
public class AppContext {
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    public static Application application;
    public static SdkConfig config;

    public static Application getApplication() {
        return application;
    }

    public static SdkConfig getConfig() {
        return config;
    }
}
