/*
 * Result holding a verification code; the caller chooses the type code.
 */
package app.login.model;

public class SmsLogin extends LoginResultBase {

  public SmsLogin(int typeCode) {
    super(typeCode);
  }

  public String verifyCode;
}
