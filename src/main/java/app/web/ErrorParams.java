/*
 * Result map that carries a caller-given message under "error" and also keeps it in the message
 * field.
 */
package app.web;

import java.util.HashMap;

public class ErrorParams
    extends HashMap<String, Object>
{
    public final String message;

    public ErrorParams(JsBridge jsBridge, String message)
    {
        this.message = message;
        put("error", message);
    }
}
