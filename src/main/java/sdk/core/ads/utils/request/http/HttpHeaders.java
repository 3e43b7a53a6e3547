package sdk.core.ads.utils.request.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request headers; put replaces any earlier values of the name.
 */
public class HttpHeaders {
    public final Map<String, List<String>> headers = new LinkedHashMap<>();

    public void put(String name, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        headers.put(name, values);
    }
}
