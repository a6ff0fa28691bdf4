package net.obderia;

/** The result of HttpClient.request, delivered on the HTTP thread. */
public interface HttpCallback {

    void onSuccess(String body);

    void onFailure(ApiException e);
}
