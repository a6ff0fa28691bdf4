/*
 * Receives a pair of strings to bind and a login result.
 */
package app.login.listener;

import app.login.model.LoginResult;

public interface StringPairHandler {
  void onBind(String first, String second);
  void onResult(LoginResult loginResult);
}
