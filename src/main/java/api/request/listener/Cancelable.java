/*
 * Minimal handle for stopping a request or task that has been started.
 */
package api.request.listener;

public interface Cancelable {

    void cancel();

}
