/*
 * Event parameter map that holds one error message under "error" and also keeps it in message.
 */
package app.position;

import java.util.HashMap;

public class ErrorParams extends HashMap<String, Object> {
    public final String message;

    public ErrorParams(PositionImpl position, String error) {
        this.message = error;
        this.put("error", message);
    }
}
