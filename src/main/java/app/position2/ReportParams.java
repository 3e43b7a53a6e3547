/*
 * Event parameter map that stores the url and the remarks number as strings, e.g. remarks 3 is
 * stored as "3".
 */
package app.position2;

import java.util.HashMap;

public class ReportParams extends HashMap<String, Object> {
    public final String url;
    public final int remarks;

    public ReportParams(PositionManager mm, String url2, int remarks2) {
        this.url = url2;
        this.remarks = remarks2;
        put("url", url2);
        put("remarks", remarks2 + "");
    }
}
