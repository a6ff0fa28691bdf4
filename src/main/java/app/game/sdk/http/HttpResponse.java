package app.game.sdk.http;

import okhttp3.Headers;

/** The status and headers of a finished HTTP request. */
public class HttpResponse {
    private final int statusCode;
    private final Headers headers;

    public HttpResponse(int statusCode, Headers headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The header's value, or null when the response has none. */
    public String getHeader(String name) {
        return headers.get(name);
    }
}
