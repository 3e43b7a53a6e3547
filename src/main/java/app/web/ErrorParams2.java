/*
 * A map that holds an error message under the "error" key and also keeps the message in a field.
 */
package app.web;

import app.webview3.BridgeLayout;

import java.util.HashMap;

public class ErrorParams2 extends HashMap<String, Object> {
    /**
     * Set once by the constructor to the same value stored under "error".
     */
    public final String message;

    public ErrorParams2(BridgeLayout resourceID, String message) {
        this.message = message;
        put("error", message);
    }
}
