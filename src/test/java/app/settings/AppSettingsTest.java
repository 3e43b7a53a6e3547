package app.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsTest {
    @After
    public void tearDown() {
        System.clearProperty("settings.baseUrl");
        System.clearProperty("settings.sdk.hosts");
    }

    @Test
    public void systemPropertiesReplaceTheSettingsFileValues() {
        System.setProperty("settings.baseUrl", "http://127.0.0.1:9");
        System.setProperty("settings.sdk.hosts", "http://127.0.0.1:9,http://127.0.0.1:10");
        AppSettings.loadSettings();
        assertEquals("http://127.0.0.1:9", AppSettings.baseUrl);
        assertEquals("https://h5.rewards.example", AppSettings.h5Host);
        assertEquals(Arrays.asList("http://127.0.0.1:9", "http://127.0.0.1:10"), AppSettings.sdkConfig.hosts);
        assertEquals("http://127.0.0.1:9", AppSettings.sdkConfig.baseUrl);
    }
}
