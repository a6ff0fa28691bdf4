/*
 * Receives the nickname-query HTTP result and posts a TokenFailureTask or a TokenSuccessTask to
 * TaskExecutor, so the caller's callback runs from the posted task. Only the callback is kept; the
 * api argument is not stored.
 */
package app.login.impl.api;

import app.login.listener.RequestCallback;
import ext.game.sdk.common.context.task.TaskExecutor;
import net.obderia.ApiException;
import net.obderia.HttpCallback;

class TokenResponseCallback implements HttpCallback {

  final RequestCallback<String> callback;

  TokenResponseCallback(AccountApi api, RequestCallback<String> cb) {
    this.callback = cb;
  }

  @Override
  public void onFailure(ApiException apiException) {
    TaskExecutor.getInstance().post(new TokenFailureTask(this, apiException));
  }

  @Override
  public void onSuccess(String responseBody) {
    TaskExecutor.getInstance().post(new TokenSuccessTask(this, responseBody));
  }
}
