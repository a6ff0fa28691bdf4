/*
 * Shared fields and error-code checks for every login result; each subclass passes its type code
 * to the constructor. LoginType pairs each login kind with the label that LoginReport matches
 * against.
 */
package app.login.model;

import android.text.TextUtils;

public abstract class LoginResultBase {

  public String avatarUrl;
  public String uid;
  public int errorCode;
  public String errorMessage;
  public String ticket;
  public int typeCode;

  public LoginResultBase(int typeCode) {
    this.typeCode = typeCode;
  }

  /**
   * Both bounds are exclusive, so codes 1101 through 1198 count, while 1100 and 1199 do not.
   */
  public boolean isSdkError() {
    return errorCode > 1100 && errorCode < 1199;
  }

  /**
   * True only for codes 1101 to 1103 with a non-empty ticket; 1102 with a null or empty ticket
   * gives false.
   */
  public boolean isTokenValid() {
    return (errorCode == 1101 || errorCode == 1102 || errorCode == 1103)
        && !TextUtils.isEmpty(ticket);
  }

  public boolean isPhoneError() {
    return errorCode == 1104 || errorCode == 1105;
  }

  public enum LoginType {
    LOGIN_TYPE_PHONE(0, "MOBILE_PHONE"),
    LOGIN_TYPE_GUEST(1, "GUEST"),
    LOGIN_TYPE_TT(2, "TOUTIAO_AUTH"),
    LOGIN_TYPE_DY(3, "DOUYIN_AUTH"),
    LOGIN_TYPE_CLOUD_PHONE(4, "APP_CLOUD_MOBILE");

    final String label;

    LoginType(int code, String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }
}
