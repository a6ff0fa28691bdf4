/*
 * Result carrying a user, constructed with type code -1.
 */
package app.login.model;

import com.ss.union.login.sdk.model.User;

public class UserResult extends LoginResultBase {
  public UserResult() {
    super(-1);
  }

  public User user;
}
