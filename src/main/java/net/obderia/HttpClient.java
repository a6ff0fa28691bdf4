package net.obderia;

import java.io.IOException;
import java.util.List;

import app.game.sdk.http.HttpResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The SDK's one HTTP client: common parameters are added to forms, marked bodies are gzipped. */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new ParamsInterceptor())
            .addInterceptor(new GzipInterceptor())
            .build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * POSTs params as a form in the background: a 2xx body goes to onSuccess, another status to
     * onFailure with ApiException(status, message), an I/O error with ApiException(-1, message).
     */
    public void request(String url, List<BasicNameValue> params, final HttpCallback callback) {
        Request request = new Request.Builder().url(url).post(buildFormBody(params)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(new ApiException(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (Response r = response) {
                    body = r.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(new ApiException(response.code(), response.message()));
                }
            }
        });
    }

    /** A blocking GET with the given headers and User-Agent; the response's status and headers. */
    public HttpResponse get(String url, List<BasicNameValue> headers, String userAgent) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        for (BasicNameValue header : headers) {
            builder.header(header.getName(), header.getValue());
        }
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            return new HttpResponse(response.code(), response.headers());
        }
    }

    public static FormBody buildFormBody(List<BasicNameValue> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (BasicNameValue param : params) {
            builder.add(param.getName(), param.getValue());
        }
        return builder.build();
    }
}
