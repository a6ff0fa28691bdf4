package app.login.listener;

/**
 * A single method, so a lambda can implement this interface.
 */
public interface FailureCallback {
  /** Called when an operation fails with an error code and message. */
  void onErrorCode(int code, String message);
}
