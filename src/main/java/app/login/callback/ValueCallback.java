package app.login.callback;

/**
 * One method, so a lambda or method reference can implement it.
 */
public interface ValueCallback<T> {
  /** Called when a result value is ready. */
  void onResult(T value);
}
