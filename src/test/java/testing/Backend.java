package testing;

import app.settings.AppSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;

import stub.server.RewardsServer;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1 and points every host of the app's
 * settings at it (the "settings." system properties that AppSettings.loadSettings reads).
 * start(): inside a Robolectric test, before the code under test reads the settings (PsApp's
 * onCreate, which contacts no host, has read them already: they are loaded again); start(dataFile)
 * with another copy of the stand-in's data file.
 * startBeforeApp(secret): in @BeforeClass, before Robolectric creates PsApp, with the app secret.
 */
public final class Backend {
    private Backend() {
    }

    public static RewardsServer start() throws IOException {
        return start(Paths.get("stubs/server/data/rewards.json"));
    }

    public static RewardsServer start(Path dataFile) throws IOException {
        AppSettings.loadSettings();
        RewardsServer server = point(new RewardsServer(AppSettings.appSecret, dataFile).start(0));
        AppSettings.loadSettings();
        return server;
    }

    public static RewardsServer startBeforeApp(String appSecret) throws IOException {
        System.setProperty("settings.appSecret", appSecret);
        return point(new RewardsServer(appSecret).start(0));
    }

    /**
     * Another device's request straight to the stand-in (the token header set when given): the
     * reply's data.
     */
    public static JSONObject post(RewardsServer server, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("data");
    }

    private static RewardsServer point(RewardsServer server) {
        for (String key : new String[] {"baseUrl", "h5Host", "apiHost", "serverUrl", "apiBaseUrl", "logHost"}) {
            System.setProperty("settings." + key, server.url());
        }
        System.setProperty("settings.sdk.hosts", server.url());
        return server;
    }
}
