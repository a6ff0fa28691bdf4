/*
 * Holds a request's URL, HTTP method and parameter map in final fields; the nested Builder
 * collects the URL and parameters, and build creates the request.
 */
package api.request;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    public final String url;
    public final String method;
    public final Map<String, String> params;

    public ApiRequest(String url, String method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public static class Builder {

        private String url;
        private String method;
        private Map<String, String> params;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * The map is created on the first call, so a request built without addParam carries a null
         * params map; a repeated key overwrites its earlier value.
         */
        public Builder addParam(String key, String value) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        public ApiRequest build() {
            // build sets the method to post no matter what came before, so BaseApi takes its POST
            // branch for every request made through this builder.
            method = "post";
            return new ApiRequest(this.url, this.method, this.params);
        }

    }

}
