/*
 * Lazily created singleton for the reward preferences, opened from PsApp.instance on the first
 * getInstance call, so PsApp.instance must be set by then; saveString writes one string value.
 */
package app.rewards.prefs;

import android.content.SharedPreferences;

import java.util.AbstractMap.SimpleEntry;

import org.melrador.downloader.PsApp;

/**
 * Wraps the "melrador_IR" preferences file, opened with mode 0 (private).
 */
public class RewardPrefs {

    public SharedPreferences prefs;

    public static volatile RewardPrefs instance;

    public static RewardPrefs getInstance() {
        if (instance == null) {
            synchronized (RewardPrefs.class) {
                if (instance == null) {
                    instance = new RewardPrefs();
                }
            }
        }
        return instance;
    }

    public RewardPrefs() {
        prefs = PsApp.instance.getSharedPreferences("melrador_IR", 0);
    }

    public void saveString(String p, String v) {
        SharedPreferences.Editor editor = prefs.edit();
        // The key and value pass through a SimpleEntry unchanged, and apply queues the write to
        // disk without blocking.
        SimpleEntry<String, String> entry = new SimpleEntry<>(p, v);
        editor.putString(entry.getKey(), entry.getValue());
        editor.apply();
    }

}
