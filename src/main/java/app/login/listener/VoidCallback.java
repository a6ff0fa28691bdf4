package app.login.listener;

/**
 * Has no arguments, so any state must be captured by the implementer.
 */
public interface VoidCallback {
  /** Called when a void callback is triggered. */
  void run();
}
