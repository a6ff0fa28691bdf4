/*
 * Strategy for starting a request callback; it returns a handle that can cancel it.
 */
package api.request.listener;

public interface ApiStarter {

    Cancelable start(Callback callback);

}
