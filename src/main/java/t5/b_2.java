package t5;

import java.io.IOException;
import java.net.ProtocolException;

import p5.b0_2;
import p5.t_2;
import p5.z_2;

public final class b_2 implements t_2 {
    private final boolean a;

    public b_2(boolean forWebSocket) {
        this.a = forWebSocket;
    }

    @Override
    public b0_2 a(t_2.a_2 chain) throws IOException {
        g_2 realChain = (g_2) chain;
        c_2 httpStream = realChain.c();
        g_2 realChain2 = (g_2) chain;
        g_2 realChain3 = (g_2) chain;
        s5.g_2 streamAllocation = realChain2.e();
        s5.c_2 connection = (s5.c_2) realChain3.b();
        z_2 request = realChain.request();
        b0_2.a_2 responseBuilder = null;
        long ts_stt = System.currentTimeMillis();
        httpStream.a(request);
        if (f_2.b(request.f()) && request.a() != null) {
            // wait for the server's interim answer before sending the body
            if ("100-continue".equalsIgnoreCase(request.c("Expect"))) {
                httpStream.f();
                responseBuilder = httpStream.e(true);
            }
            if (responseBuilder == null) {
                okio.q_2 requestBodyOut = httpStream.c(request, request.a().a());
                okio.d_2 bufferedRequestBody = okio.k_2.a(requestBodyOut);
                request.a().f(bufferedRequestBody);
                bufferedRequestBody.close();
            } else if (!connection.o()) {
                streamAllocation.j();
            }
        }
        httpStream.b();
        if (responseBuilder == null) {
            responseBuilder = httpStream.e(false);
        }
        b0_2 response = responseBuilder.o(request).h(streamAllocation.d().l()).p(ts_stt).n(System.currentTimeMillis()).c();
        int code = response.j();
        if (a && code == 101) {
            response = response.D().b(q5.c_2.c).c();
        } else {
            response = response.D().b(httpStream.d(response)).c();
        }
        if ("close".equalsIgnoreCase(response.F().c("Connection")) || "close".equalsIgnoreCase(response.z("Connection"))) {
            streamAllocation.j();
        }
        if ((code == 204 || code == 205) && response.e().j() > 0) {
            throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: " + response.e().j());
        }
        return response;
    }
}
