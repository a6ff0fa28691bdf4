/*
 * Runnable that passes an HTTP failure's code and message, unchanged, to the nickname-query
 * request callback.
 */
package app.login.impl.api;

import net.obderia.ApiException;

class TokenFailureTask implements Runnable {

  final TokenResponseCallback owner;
  final ApiException error;

  TokenFailureTask(TokenResponseCallback owner, ApiException error) {
    this.owner = owner;
    this.error = error;
  }

  @Override
  public void run() {
    owner.callback.onError(error.getCode(), error.getMessage());
  }
}
