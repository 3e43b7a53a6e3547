package app.util.charset;

import java.nio.charset.Charset;

public interface Charsets {
    /**
     * Shared UTF-8 charset, looked up by name once when the interface is initialised.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
