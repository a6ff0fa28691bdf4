/*
 * Success value, or an error code with message; AccountApi sends -202 and -204.
 */
package app.login.listener;

public interface RequestCallback<T> {

  void onSuccess(T value);

  void onError(int code, String message);
}
