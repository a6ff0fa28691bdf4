package net.obderia;

import com.ss.union.gamecommon.util.NetworkUtils;

import e.g.b.e.a0;
import e.g.b.e.b0;
import e.g.b.e.c0;
import e.g.b.e.q;
import e.g.b.e.u;
import e.g.b.e.w;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParamsInterceptor implements u {

    @Override
    public c0 a(u.a_2 chain) throws IOException {
        a0 request = chain.request();
        b0 body = request.a();
        if (body instanceof q) {
            List<BasicNameValue> params = new ArrayList<>();
            NetworkUtils.addCommonParams(params, true, true);
            if (params.isEmpty()) {
                return chain.a(request);
            }
            q form = (q) body;
            List<BasicNameValue> newParams = new ArrayList<>();
            for (int i = 0; i < form.k(); i++) {
                BasicNameValue nameValue = new BasicNameValue(form.j(i), form.l(i));
                newParams.add(nameValue);
            }
            newParams.addAll(params);
            a0.a_2 builder = request.g();
            builder.g(HttpClient.buildFormBody(newParams));
            return chain.a(builder.b());
        } else if (body instanceof w) {
            List<BasicNameValue> params = new ArrayList<>();
            NetworkUtils.addCommonParams(params, true, true);
            if (params.isEmpty()) {
                return chain.a(request);
            }
            w.a_2 multipartAppend = new w.a_2();
            w multipartBody = (w) body;
            multipartAppend.e(w.f);
            for (int i = 0; i < multipartBody.j(); i++) {
                multipartAppend.c(multipartBody.i(i));
            }
            for (BasicNameValue nv : params) {
                multipartAppend.a(nv.getName(), nv.getValue());
            }
            a0.a_2 builder = request.g();
            builder.g(multipartAppend.d());
            return chain.a(builder.b());
        }
        return chain.a(request);
    }
}
