/*
 * OkHttp interceptor that appends the common parameters from NetworkUtils.addCommonParams to form
 * and multipart request bodies. A form body is rebuilt through HttpClient.buildFormBody with its
 * original fields first and the common ones after. A multipart body is rebuilt as
 * multipart/form-data with every original part followed by one form-data part per common
 * parameter. Requests with any other body, no body, or no common parameters go on unchanged.
 */
package net.obderia;

import com.ss.union.gamecommon.util.NetworkUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (body instanceof FormBody) {
            List<BasicNameValue> params = new ArrayList<>();
            NetworkUtils.addCommonParams(params, true, true);
            // An empty common list means there is nothing to add, so the original request goes on
            // as is.
            if (params.isEmpty()) {
                return chain.proceed(request);
            }
            FormBody form = (FormBody) body;
            List<BasicNameValue> newParams = new ArrayList<>();
            for (int i = 0; i < form.size(); i++) {
                // Uses the decoded name and value of each field. Duplicate fields are kept, and a
                // common parameter with an existing name is added again, not replaced.
                BasicNameValue nameValue = new BasicNameValue(form.name(i), form.value(i));
                newParams.add(nameValue);
            }
            newParams.addAll(params);
            Request.Builder builder = request.newBuilder();
            // post replaces the body and sets the method to POST.
            builder.post(HttpClient.buildFormBody(newParams));
            return chain.proceed(builder.build());
        } else if (body instanceof MultipartBody) {
            List<BasicNameValue> params = new ArrayList<>();
            NetworkUtils.addCommonParams(params, true, true);
            if (params.isEmpty()) {
                return chain.proceed(request);
            }
            MultipartBody.Builder multipartAppend = new MultipartBody.Builder();
            MultipartBody multipartBody = (MultipartBody) body;
            // The rebuilt body is multipart/form-data whatever subtype the original used, and the
            // new builder gets its own boundary.
            multipartAppend.setType(MultipartBody.FORM);
            for (int i = 0; i < multipartBody.size(); i++) {
                multipartAppend.addPart(multipartBody.part(i));
            }
            for (BasicNameValue nv : params) {
                // Each common pair becomes a text form-data part after all original parts.
                multipartAppend.addFormDataPart(nv.getName(), nv.getValue());
            }
            Request.Builder builder = request.newBuilder();
            builder.post(multipartAppend.build());
            return chain.proceed(builder.build());
        }
        return chain.proceed(request);
    }
}
