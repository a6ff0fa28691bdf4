/*
 * Receives login status flags and a finished LoginResult.
 */
package app.login.listener;

import app.login.model.LoginResult;

public interface LoginCallbackHandler {

  void onStatus(boolean isCompleted, boolean isSuccess);

  void onComplete(LoginResult loginResult);
}
