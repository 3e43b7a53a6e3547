/*
 * Builds a map with one entry, key "clipboard" holding the string passed in, put once in the
 * constructor.
 */
package app.rewards.home;

import java.util.HashMap;

import org.melrador.downloader.activity.MainActivity;

public class ClipboardHashMap extends HashMap<String, Object> {
    public final String clipboard;

    public ClipboardHashMap(MainActivity instance, String clip) {
        clipboard = clip;
        put("clipboard", clipboard);
    }
}
