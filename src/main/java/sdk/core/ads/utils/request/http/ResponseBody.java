package sdk.core.ads.utils.request.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The response's body stream; byteArray reads it to the end and closes it.
 */
public class ResponseBody {
    public final InputStream stream;

    public ResponseBody(InputStream stream) {
        this.stream = stream;
    }

    public byte[] byteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (stream != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            stream.close();
        }
        return out.toByteArray();
    }
}
