package testing;

import app.settings.AppSettings;

import java.io.IOException;

import stub.server.RewardsServer;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1 and points every host of the app's
 * settings at it (the "settings." system properties that AppSettings.loadSettings reads).
 * Call it inside a Robolectric test, before the code under test reads the settings.
 */
public final class Backend {
    private Backend() {
    }

    public static RewardsServer start() throws IOException {
        AppSettings.loadSettings();
        RewardsServer server = new RewardsServer(AppSettings.appSecret).start(0);
        for (String key : new String[] {"baseUrl", "h5Host", "apiHost", "serverUrl", "apiBaseUrl", "logHost"}) {
            System.setProperty("settings." + key, server.url());
        }
        System.setProperty("settings.sdk.hosts", server.url());
        AppSettings.loadSettings();
        return server;
    }
}
