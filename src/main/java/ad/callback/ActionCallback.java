/*
 * Single-method callback signalling that some action has finished.
 */
package ad.callback;

public interface ActionCallback {
    void onFinished();
}
