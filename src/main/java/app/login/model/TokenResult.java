/*
 * Result holding an access token, open id, app id and user, constructed with type code -1. The
 * constructor takes openId first, then accessToken.
 */
package app.login.model;

import com.ss.union.login.sdk.model.User;

public class TokenResult extends LoginResultBase {

  public String accessToken;
  public String openId;
  public String appId;
  public User user;

  public TokenResult(String openId, String accessToken, String appId) {
    super(-1);
    this.accessToken = accessToken;
    this.openId = openId;
    this.appId = appId;
  }
}
