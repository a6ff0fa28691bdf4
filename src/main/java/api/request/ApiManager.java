/*
 * Keeps every request it starts so they can be cancelled together: register records and submits a
 * request and hands it back, and cancelAll cancels each one, logging failures, then forgets them
 * all.
 */
package api.request;

import java.util.ArrayList;
import java.util.List;

public class ApiManager {
    private List<BaseApi> requests = new ArrayList<>();

    public <T extends BaseApi> T register(T request) {
        this.requests.add(request);
        request.submit();
        return request;
    }

    public void cancelAll() {
        for (BaseApi request : this.requests) {
            try {
                request.cancel();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // The list is cleared even when some cancels threw, so a second cancelAll never touches
        // the same requests again.
        requests.clear();
    }
}
