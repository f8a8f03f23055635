package t5;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

public final class h_2 extends ResponseBody {
    private final Headers c;
    private final okio.BufferedSource d;

    public h_2(Headers headers, okio.BufferedSource source) {
        this.c = headers;
        this.d = source;
    }

    @Override
    public okio.BufferedSource source() {
        return this.d;
    }

    @Override
    public long contentLength() {
        return HttpHeaders.contentLength(this.c);
    }

    @Override
    public MediaType contentType() {
        String contentType = this.c.get("Content-Type");
        return contentType != null ? MediaType.parse(contentType) : null;
    }
}
