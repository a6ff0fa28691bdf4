/*
 * Receives a finished response and routes it: dispatch calls onSuccess when the success flag is
 * set, and onError with the response's code otherwise.
 */
package api.request.handler;

import api.request.ApiResponse;

public abstract class ResponseHandler<T extends ApiResponse> {
    public ResponseHandler() {
    }

    public abstract void onSuccess(T response);

    public abstract void onError(T response, int code);

    public final void dispatch(T response) {
        if (response.success) {
            this.onSuccess(response);
        } else {
            onError(response, response.code);
        }
    }
}
