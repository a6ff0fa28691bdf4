/*
 * Receives a login result or an updated user, each with an integer mode.
 */
package app.login.listener;

import app.login.model.LoginResult;
import com.ss.union.login.sdk.model.User;

public interface UserActionListener {
  void respond(LoginResult result, int mode);
  void onUserUpdated(User user, int mode);
}
