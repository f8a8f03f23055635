package t5;

import java.net.Proxy;

import p5.s_2;
import p5.z_2;

public final class i_2 {
    public static String a(z_2 request, Proxy.Type type) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(request.f());
        stringBuilder.append(' ');
        if (b(request, type)) {
            stringBuilder.append(request.h());
        } else {
            stringBuilder.append(c(request.h()));
        }
        stringBuilder.append(" HTTP/1.1");
        return stringBuilder.toString();
    }

    private static boolean b(z_2 request, Proxy.Type type) {
        return !request.e() && type == Proxy.Type.HTTP;
    }

    public static String c(s_2 url) {
        String path = url.h();
        String query = url.j();
        return query != null ? path + '?' + query : path;
    }
}
