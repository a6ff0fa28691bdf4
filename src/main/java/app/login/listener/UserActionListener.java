package app.login.listener;

import app.login.LoginOutcome;
import com.ss.union.login.sdk.model.User;

/**
 * Takes both the first login outcome and any later user update.
 */
public interface UserActionListener {
  void respond(LoginOutcome result, int mode);
  void onUserUpdated(User user, int mode);
}
