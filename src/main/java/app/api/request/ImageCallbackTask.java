/*
 * Registers a caller's interest in a URL as a task on the manager's serial executor, then queues a
 * download pass.
 */
package app.api.request;

public class ImageCallbackTask implements Runnable {
    public final ImageFileManager manager;

    public final String url;

    public final ImageFileManager.ResultCallback callback;

    public ImageCallbackTask(ImageFileManager manager, String url, ImageFileManager.ResultCallback callback) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Requests for the same URL share one entry, and a new entry goes into both the ordered
        // list and the map so the two stay in step.
        ImageFileManager.ImageEntry entry = manager.entriesByUrl.get(url);
        if (entry == null) {
            entry = new ImageFileManager.ImageEntry(url);
            manager.entries.add(entry);
            manager.entriesByUrl.put(url, entry);
        }
        // A callback object is registered once per entry, however often loadImage is called with
        // it.
        if (callback != null && !entry.callbacks.contains(callback)) {
            entry.callbacks.add( callback);
        }

        ImageFileManager.startDownload(manager);
    }
}
