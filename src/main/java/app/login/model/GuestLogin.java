/*
 * Result constructed with type code 0; its protected constructor limits creation to subclasses and
 * the package.
 */
package app.login.model;

public class GuestLogin extends LoginResultBase {

  protected GuestLogin() {
    super(0);
  }
}
