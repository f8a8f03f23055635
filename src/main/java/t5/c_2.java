package t5;

import java.io.IOException;

import okio.q_2;

import p5.b0_2;
import p5.c0_2;
import p5.z_2;

public interface c_2 {
    void a(z_2 request) throws IOException;

    void b() throws IOException;

    q_2 c(z_2 request, long contentLength);

    void cancel();

    c0_2 d(b0_2 response) throws IOException;

    b0_2.a_2 e(boolean expectContinue) throws IOException;

    void f() throws IOException;
}
