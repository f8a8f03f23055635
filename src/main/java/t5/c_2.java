package t5;

import java.io.IOException;

import okio.Sink;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpCodec;

public interface c_2 extends HttpCodec {
    void writeRequestHeaders(Request request) throws IOException;

    void finishRequest() throws IOException;

    Sink createRequestBody(Request request, long contentLength);

    void cancel();

    ResponseBody openResponseBody(Response response) throws IOException;

    Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

    void flushRequest() throws IOException;
}
