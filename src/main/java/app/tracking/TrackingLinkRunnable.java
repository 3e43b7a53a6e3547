package app.tracking;

import io.adjoe.sdk.AdjoeActivity;

public class TrackingLinkRunnable implements Runnable {
    
    public final String url;
    public final AdjoeActivity activity;

    public TrackingLinkRunnable(String url, AdjoeActivity activity) {
        
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void run() {
        // notify the page that the tracking link was loaded
        // the method might not have been defined on any page
        // the link is escaped so that it stays inside the JavaScript string literal
        String escapedUrl = url == null ? null : url
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        // Backslashes are escaped first, because escaping them later would double the ones added
        // for quotes and line breaks. A null url appears as the text null inside the quotes.
        String javaScript = "document.onTrackingLinkLoaded && document.onTrackingLinkLoaded('" + escapedUrl + "');";


        activity.g(javaScript);
    }
}
