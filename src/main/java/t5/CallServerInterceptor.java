/*
 * Performs the network exchange at the end of an OkHttp interceptor chain. It writes the request
 * headers and any body through the chain's HttpCodec, reads the response headers, opens the body
 * and stamps the send and receive times. It relies on earlier interceptors having put a codec, a
 * stream allocation and a connection in the RealInterceptorChain it casts to. Afterwards it stops
 * reuse of the connection when either side sent "Connection: close", and it rejects a 204 or 205
 * that declares content.
 */
package t5;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealInterceptorChain;

public final class CallServerInterceptor implements Interceptor {
    /**
     * True for a websocket handshake, where a 101 reply keeps the stream for frames instead of
     * opening a body.
     */
    private final boolean forWebSocket;

    public CallServerInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        HttpCodec httpStream = realChain.httpStream();
        StreamAllocation streamAllocation = realChain.streamAllocation();
        RealConnection connection = (RealConnection) realChain.connection();
        Request request = realChain.request();
        Response.Builder responseBuilder = null;
        // Taken before the headers are written, so the send time covers the whole upload.
        long sentRequestMillis = System.currentTimeMillis();
        httpStream.writeRequestHeaders(request);
        if (HttpMethod.permitsRequestBody(request.method()) && request.body() != null) {
            // wait for the server's interim answer before sending the body
            if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
                httpStream.flushRequest();
                // Non-null only when the server answered with a final status instead of 100; in
                // that case the body is not sent.
                responseBuilder = httpStream.readResponseHeaders(true);
            }
            if (responseBuilder == null) {
                okio.Sink requestBodyOut = httpStream.createRequestBody(request, request.body().contentLength());
                okio.BufferedSink bufferedRequestBody = okio.Okio.buffer(requestBodyOut);
                request.body().writeTo(bufferedRequestBody);
                bufferedRequestBody.close();
            } else if (!connection.isMultiplexed()) {
                // With the body left unsent, an HTTP/1 connection cannot carry another exchange; a
                // multiplexed one can, since only this stream is affected.
                streamAllocation.noNewStreams();
            }
        }
        // Called in every case, also when there is no body, to end the request on the wire.
        httpStream.finishRequest();
        if (responseBuilder == null) {
            responseBuilder = httpStream.readResponseHeaders(false);
        }
        Response response = responseBuilder.request(request).handshake(streamAllocation.connection().handshake()).sentRequestAtMillis(sentRequestMillis).receivedResponseAtMillis(System.currentTimeMillis()).build();
        int code = response.code();
        if (forWebSocket && code == 101) {
            // The websocket code reads from the connection itself, so the response gets an empty
            // body rather than one that would consume the stream.
            response = response.newBuilder().body(Util.EMPTY_RESPONSE).build();
        } else {
            response = response.newBuilder().body(httpStream.openResponseBody(response)).build();
        }
        if ("close".equalsIgnoreCase(response.request().header("Connection")) || "close".equalsIgnoreCase(response.header("Connection"))) {
            streamAllocation.noNewStreams();
        }
        // HTTP does not allow a body on 204 No Content or 205 Reset Content; a length of -1
        // (unknown) or 0 passes.
        if ((code == 204 || code == 205) && response.body().contentLength() > 0) {
            throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: " + response.body().contentLength());
        }
        return response;
    }
}
