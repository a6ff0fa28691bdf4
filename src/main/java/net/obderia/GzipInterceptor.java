/*
 * OkHttp interceptor that gzips request bodies whose content type equals
 * NetworkUtils.GZIP_MEDIA_TYPE and adds a Content-Encoding: gzip header. Every other request
 * passes through unchanged.
 */
package net.obderia;

import com.ss.union.gamecommon.util.NetworkUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

public final class GzipInterceptor implements Interceptor {

    /**
     * Wraps the body so it is compressed as it is written; the content type stays that of the
     * original body.
     */
    private RequestBody wrapBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzip = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzip);
                // Closing the gzip sink writes the gzip trailer, and it also closes the sink
                // OkHttp supplied.
                gzip.close();
            }

            @Override
            public long contentLength() {
                // The compressed size is not known in advance, so -1 makes OkHttp send the body
                // without a fixed Content-Length.
                return -1;
            }
        };
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // 只压缩指定类型的请求体
        if (originalRequest.body() == null
                || !originalRequest.body().contentType().equals(NetworkUtils.GZIP_MEDIA_TYPE)) {
            return chain.proceed(originalRequest);
        }
        Request.Builder builder = originalRequest.newBuilder();
        builder.header("Content-Encoding", "gzip");
        // The original method is kept; only the body is replaced by the compressing wrapper.
        builder.method(originalRequest.method(), wrapBody(originalRequest.body()));
        return chain.proceed(builder.build());
    }

}
