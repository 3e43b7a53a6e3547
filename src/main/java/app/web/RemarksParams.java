/*
 * Event-parameter map that puts the given remarks under "remarks" and keeps them in a field;
 * AdsEventReceiver builds one per event.
 */
package app.web;

import java.util.HashMap;

public class RemarksParams
    extends HashMap<String, Object>
{
    public final String remarks;

    public RemarksParams(JsBridge jsBridge, String remarks)
    {
        this.remarks = remarks;
        put("remarks", remarks);
    }
}
