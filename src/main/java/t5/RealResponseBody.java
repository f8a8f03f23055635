/*
 * Exposes an already open source as an OkHttp ResponseBody, taking its length and media type from
 * the response headers rather than from the data.
 */
package t5;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

public final class RealResponseBody extends ResponseBody {
    private final Headers headers;
    private final okio.BufferedSource source;

    public RealResponseBody(Headers headers, okio.BufferedSource source) {
        this.headers = headers;
        this.source = source;
    }

    @Override
    public okio.BufferedSource source() {
        return this.source;
    }

    @Override
    public long contentLength() {
        // Parsed from Content-Length on each call; it is -1 when the header is missing, so callers
        // must treat -1 as unknown.
        return HttpHeaders.contentLength(this.headers);
    }

    @Override
    public MediaType contentType() {
        String contentType = this.headers.get("Content-Type");
        return contentType != null ? MediaType.parse(contentType) : null;
    }
}
