/*
 * Runnable posted to TaskExecutor that forwards an HTTP failure's code and message, unchanged, to
 * the nickname-update request callback.
 */
package app.login.impl.api;

import net.obderia.ApiException;

class NicknameFailureTask implements Runnable {

  final NicknameResponseCallback owner;
  final ApiException error;

  NicknameFailureTask(NicknameResponseCallback owner, ApiException error) {
    this.owner = owner;
    this.error = error;
  }

  @Override
  public void run() {
    owner.callback.onError(error.getCode(), error.getMessage());
  }
}
