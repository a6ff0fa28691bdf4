package app.login.listener;

import app.login.LoginOutcome;

/**
 * Two separate events: a string pair, then the final outcome.
 */
public interface StringPairHandler {
  void onBind(String first, String second);
  void onResult(LoginOutcome loginResult);
}
