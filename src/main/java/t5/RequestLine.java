/*
 * Builds an HTTP/1.1 request line from a request's method and url, for example "GET /a?b=1
 * HTTP/1.1".
 */
package t5;

import java.net.Proxy;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class RequestLine {
    public static String get(Request request, Proxy.Type type) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(request.method());
        stringBuilder.append(' ');
        if (includeAuthorityInRequestLine(request, type)) {
            stringBuilder.append(request.url());
        } else {
            stringBuilder.append(requestPath(request.url()));
        }
        stringBuilder.append(" HTTP/1.1");
        return stringBuilder.toString();
    }

    private static boolean includeAuthorityInRequestLine(Request request, Proxy.Type type) {
        // Plain HTTP through an HTTP proxy needs the absolute url so the proxy knows the target
        // host; HTTPS goes through a tunnel, and direct requests name only the path.
        return !request.isHttps() && type == Proxy.Type.HTTP;
    }

    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        // Path and query stay encoded: path "/a" with query "b=1" gives "/a?b=1", and with no
        // query just "/a".
        return query != null ? path + '?' + query : path;
    }
}
