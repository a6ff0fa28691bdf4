/*
 * Result holding a phone number and login type, constructed with type code 0.
 */
package app.login.model;

public class PhoneLogin extends LoginResultBase {

  protected PhoneLogin() {
    super(0);
  }

  public String phone;

  public LoginType loginType;
}
