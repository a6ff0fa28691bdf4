package net.obderia;

import com.ss.union.gamecommon.util.NetworkUtils;

import e.g.b.e.a0;
import e.g.b.e.b0;
import e.g.b.e.c0;
import e.g.b.e.u;
import e.g.b.e.v;
import e.g.b.f.d_2;
import e.g.b.f.k;
import e.g.b.f.n;

import java.io.IOException;

public final class GzipInterceptor implements u {

    private b0 wrapBody(final b0 body) {
        return new b0() {
            @Override
            public v b() {
                return body.b();
            }

            @Override
            public void g(d_2 sink) throws IOException {
                d_2 gzip = n.a(new k(sink));
                body.g(gzip);
                gzip.close();
            }

            @Override
            public long a() {
                return -1;
            }
        };
    }

    @Override
    public c0 a(u.a_2 chain) throws IOException {
        a0 originalRequest = chain.request();
        // 只压缩指定类型的请求体
        if (originalRequest.a() == null
                || !originalRequest.a().b().equals(NetworkUtils.GZIP_MEDIA_TYPE)) {
            return chain.a(originalRequest);
        }
        a0.a_2 builder = originalRequest.g();
        builder.d("Content-Encoding", "gzip");
        builder.f(originalRequest.f(), wrapBody(originalRequest.a()));
        return chain.a(builder.b());
    }

}
