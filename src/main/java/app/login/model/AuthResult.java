/*
 * Login result carrying its login type and user, constructed with type code -1.
 */
package app.login.model;

import com.ss.union.login.sdk.model.User;

public class AuthResult extends LoginResultBase {

  public AuthResult(LoginType loginType) {
    super(-1);
    this.loginType = loginType;
  }

  public LoginType loginType;

  public User user;
}
