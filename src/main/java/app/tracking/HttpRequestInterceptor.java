/*
 * OkHttp interceptor that passes each request on unchanged and returns the chain's response as is.
 */
package app.tracking;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class HttpRequestInterceptor implements Interceptor {

  @Override
  public Response intercept(final Chain chain) throws IOException {
    return chain.proceed(chain.request());
  }
}
