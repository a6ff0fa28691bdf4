/*
 * Profile fields; the nickname update fills only nickname.
 */
package app.login.impl.data;

public class UserProfile {

  public String nickname;
  public String avatarUrl;
}
