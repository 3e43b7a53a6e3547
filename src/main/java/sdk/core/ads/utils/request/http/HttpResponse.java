package sdk.core.ads.utils.request.http;

public class HttpResponse {
    public final int code;
    public final ResponseBody body;

    public HttpResponse(int code, ResponseBody body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + "}";
    }
}
