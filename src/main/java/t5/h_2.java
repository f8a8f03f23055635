package t5;

import p5.c0_2;
import p5.r_2;
import p5.u_2;

public final class h_2 extends c0_2 {
    private final r_2 c;
    private final okio.e_2 d;

    public h_2(r_2 headers, okio.e_2 source) {
        this.c = headers;
        this.d = source;
    }

    @Override
    public okio.e_2 B() {
        return this.d;
    }

    @Override
    public long j() {
        return e_2.a(this.c);
    }

    @Override
    public u_2 l() {
        String contentType = this.c.a("Content-Type");
        return contentType != null ? u_2.b(contentType) : null;
    }
}
