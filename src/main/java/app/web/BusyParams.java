/*
 * Result map for an operation that is already in progress, holding only a fixed "error" message.
 */
package app.web;

import java.util.HashMap;

public class BusyParams
    extends HashMap<String, Object>
{
    public BusyParams(JsBridge jsBridge)
    {
        put("error", "it is running");
    }
}
