package org.melrador.downloader.conf;

import app.settings.AppSettings;

/**
 * The app's run-time values: the clipboard text read at the first window focus (it may carry an
 * invite code), the campaign id taken from it, and the ad position the SDK shows once it is up.
 * PsApp sets the defaults at start, after the settings are loaded.
 */
public class Config {
    public static final Config INSTANCE = new Config();

    public String clipboard = "";
    public String compaignId = "";
    public int positionId;

    public void defaultConfig() {
        clipboard = "";
        compaignId = "";
        positionId = AppSettings.positionId;
    }

    public int getPositionId() {
        return positionId;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String clipboard) {
        this.clipboard = clipboard;
    }

    public void setCompaignId(String compaignId) {
        this.compaignId = compaignId;
    }
}
