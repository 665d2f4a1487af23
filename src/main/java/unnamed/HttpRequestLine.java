package unnamed;

import java.net.Proxy;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no state, so the shared instance can serve every caller.
 */
public final class HttpRequestLine {

  @NotNull public static final HttpRequestLine instance = new HttpRequestLine();

  /** Returns the request status line, like "GET / HTTP/1.1". */
  @NotNull
  public final String buildRequestLine(@NotNull Request request,
      @NotNull Proxy.Type proxyType) {
    StringBuilder result = new StringBuilder();
    result.append(request.method());
    result.append(' ');

    if (instance.shouldUseAbsoluteForm(request, proxyType)) {
      result.append(request.url());
    } else {
      result.append(instance.requestTarget(request.url()));
    }

    result.append(" HTTP/1.1");
    return result.toString();
  }

  /**
   * Returns true if the request line should use the full URL with scheme and host, like "GET
   * http://android.com/foo HTTP/1.1".
   */
  public final boolean shouldUseAbsoluteForm(Request request, Proxy.Type proxyType) {
    // Only plain http through an HTTP proxy gets the full URL. https requests, direct connections
    // and SOCKS proxies get the path form.
    return !request.isHttps() && proxyType == Proxy.Type.HTTP;
  }

  /**
   * Returns the path to request, like the '/' in 'GET / HTTP/1.1'. Includes the query component
   * if it exists.
   */
  @NotNull
  public final String requestTarget(@NotNull HttpUrl url) {
    String path = url.encodedPath();
    String query = url.encodedQuery();
    // A null query leaves just the path. Path "/a" and query "x=1" give "/a?x=1".
    return query != null ? (path + '?' + query) : path;
  }
}
