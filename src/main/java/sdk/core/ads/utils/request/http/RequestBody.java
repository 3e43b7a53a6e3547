package sdk.core.ads.utils.request.http;

public class RequestBody {
    public final byte[] content;

    public RequestBody(byte[] content) {
        this.content = content;
    }
}
