/*
 * Single hook called when a scheduled request task runs.
 */
package api.request.listener;

public interface Callback {

    void onComplete();

}
