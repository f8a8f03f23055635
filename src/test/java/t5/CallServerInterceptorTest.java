/*
 * Drives CallServerInterceptor through one exchange with a scripted HttpCodec, so the test can
 * read the bytes the interceptor writes as request body and check the Response it builds from a
 * chosen status, headers and body. call() hands a StreamAllocation a RealConnection built on an
 * unresolved route, so no socket is opened, and sets the codec into the allocation by reflection
 * before calling intercept on a chain with no further interceptors. JUnit builds a new instance
 * per test, so each test gets its own pool, address and connection. The tests cover a plain POST,
 * Expect: 100-continue answered with a final status, a 101 web socket upgrade, a 204 with a body,
 * and request-line formatting.
 */
package t5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Collections;

import javax.net.SocketFactory;

import org.junit.Test;

import okhttp3.Address;
import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.RealInterceptorChain;
import okio.Buffer;
import okio.Sink;

public class CallServerInterceptorTest {

    /** A codec that records what the interceptor writes and answers with the given status, headers and body. */
    static class Codec implements HttpCodec {
        final Buffer written = new Buffer();
        boolean headersWritten;
        boolean finished;
        /**
         * Answer to a read with expectContinue set; a test sets it to script the server's reply to
         * Expect: 100-continue.
         */
        Response.Builder interim;
        int code = 200;
        String connection;
        String body = "hello";

        @Override public void writeRequestHeaders(Request request) { headersWritten = true; }
        @Override public void finishRequest() { finished = true; }
        @Override public Sink createRequestBody(Request request, long contentLength) { return written; }
        @Override public void cancel() { }
        @Override public void flushRequest() { }

        @Override
        public ResponseBody openResponseBody(Response response) {
            return new RealResponseBody(response.headers(), new Buffer().writeUtf8(body));
        }

        @Override
        public Response.Builder readResponseHeaders(boolean expectContinue) {
            if (expectContinue) {
                return interim;
            }
            // Content-Length comes from the scripted body, so "hello" gives 5, the length the
            // tests later see in contentLength() and in the 204 error message.
            Response.Builder builder = new Response.Builder().protocol(Protocol.HTTP_1_1).code(code).message("m")
                    .header("Content-Type", "text/plain").header("Content-Length", String.valueOf(body.length()));
            // The Connection header is added only when a test sets one, such as "close".
            return connection == null ? builder : builder.header("Connection", connection);
        }
    }

    private final ConnectionPool pool = new OkHttpClient().connectionPool();
    /**
     * A plain http address for example.test:80 that allows only HTTP/1.1 over cleartext, so the
     * TLS settings are null.
     */
    private final Address address = new Address("example.test", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
            Authenticator.NONE, null, Util.immutableList(Protocol.HTTP_1_1), Util.immutableList(ConnectionSpec.CLEARTEXT),
            ProxySelector.getDefault());
    /**
     * createUnresolved avoids any DNS lookup, and connect is never called, so the connection only
     * serves as the object whose noNewStreams flag the tests check.
     */
    private final RealConnection connection = new RealConnection(pool,
            new Route(address, Proxy.NO_PROXY, InetSocketAddress.createUnresolved("example.test", 80)));

    private Response call(CallServerInterceptor interceptor, Codec codec, Request request) throws Exception {
        StreamAllocation streamAllocation = new StreamAllocation(pool, address, null);
        // OkHttp's acquire expects the caller to hold the pool's lock.
        synchronized (pool) {
            streamAllocation.acquire(connection);
        }
        // the allocation carries the codec's stream, as StreamAllocation.newStream leaves it
        Field stream = StreamAllocation.class.getDeclaredField("codec");
        stream.setAccessible(true);
        stream.set(streamAllocation, codec);
        // With an empty interceptor list and index 0, the interceptor under test is the end of the
        // chain and gets the codec and connection straight from it.
        return interceptor.intercept(new RealInterceptorChain(Collections.emptyList(), streamAllocation, codec, connection, 0, request));
    }

    private static Request post(String expect) {
        Request.Builder builder = new Request.Builder().url("http://example.test/notes?id=3")
                .post(RequestBody.create(MediaType.parse("text/plain"), "note body"));
        // The Expect header is added only when a value is given, so post(null) is a plain POST.
        return expect == null ? builder.build() : builder.header("Expect", expect).build();
    }

    @Test
    public void writesTheBodyAndReadsTheResponse() throws Exception {
        Codec codec = new Codec();
        // The response will carry Connection: close, which the last assertion checks against the
        // connection.
        codec.connection = "close";
        Response response = call(new CallServerInterceptor(false), codec, post(null));

        assertTrue(codec.headersWritten && codec.finished);
        // readUtf8 drains the buffer, so this reads exactly what the interceptor wrote as body.
        assertEquals("note body", codec.written.readUtf8());
        assertEquals(200, response.code());
        assertEquals("hello", response.body().string());
        assertEquals(5, response.body().contentLength());
        assertEquals("text/plain", response.body().contentType().toString());
        // Connection: close stops the connection from carrying further streams
        assertTrue(connection.noNewStreams);
    }

    @Test
    public void expectContinueAnsweredWithAFinalResponseSendsNoBody() throws Exception {
        Codec codec = new Codec();
        // A fresh builder from the codec with its code changed to 417, so the final answer to the
        // expectation still has "hello" headers but a refusing status.
        codec.interim = codec.readResponseHeaders(false).code(417);
        Response response = call(new CallServerInterceptor(false), codec, post("100-continue"));

        assertEquals(417, response.code());
        // Nothing was written: the refused expectation means the body is never sent.
        assertEquals(0, codec.written.size());
        assertTrue(connection.noNewStreams);
    }

    @Test
    public void webSocketUpgradeGetsAnEmptyBody() throws Exception {
        Codec codec = new Codec();
        codec.code = 101;
        // The true flag marks a web socket call; with status 101 the test expects the shared empty
        // body instead of the codec's body, and no Connection header means the connection stays
        // open to new streams.
        Response response = call(new CallServerInterceptor(true), codec, post(null));

        assertSame(Util.EMPTY_RESPONSE, response.body());
        assertFalse(connection.noNewStreams);
    }

    @Test
    public void noContentWithABodyIsAProtocolError() throws Exception {
        Codec codec = new Codec();
        // A 204 still carries Content-Length 5 from the codec, which the interceptor must reject.
        codec.code = 204;
        try {
            call(new CallServerInterceptor(false), codec, post(null));
            fail();
        } catch (ProtocolException expected) {
            assertEquals("HTTP 204 had non-zero Content-Length: 5", expected.getMessage());
        }
    }

    @Test
    public void requestLineNamesTheFullUrlOnlyToAnHttpProxy() {
        Request request = post(null);
        // A direct request names only path and query; a request through an HTTP proxy names the
        // absolute URL.
        assertEquals("POST /notes?id=3 HTTP/1.1", RequestLine.get(request, Proxy.Type.DIRECT));
        assertEquals("POST http://example.test/notes?id=3 HTTP/1.1", RequestLine.get(request, Proxy.Type.HTTP));
        // With the query removed, requestPath gives only the path, with no trailing "?".
        assertEquals("/notes", RequestLine.requestPath(request.url().newBuilder().query(null).build()));
    }
}
