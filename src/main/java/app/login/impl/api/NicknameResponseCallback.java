/*
 * Receives the nickname-update HTTP result and wraps it in a NicknameFailureTask or a
 * NicknameSuccessTask posted to TaskExecutor. The caller's RequestCallback therefore runs from the
 * posted task, not directly inside these methods. It keeps the api and the requested nickname so
 * the success task can save that name locally.
 */
package app.login.impl.api;

import app.login.impl.data.UserProfile;
import app.login.listener.RequestCallback;
import ext.game.sdk.common.context.task.TaskExecutor;
import net.obderia.ApiException;
import net.obderia.HttpCallback;

class NicknameResponseCallback implements HttpCallback {

  final AccountApi api;
  final RequestCallback<UserProfile> callback;
  final String nickname;

  NicknameResponseCallback(
          AccountApi api, RequestCallback<UserProfile> cb, String userName
  ) {
    this.api = api;
    this.callback = cb;
    this.nickname = userName;
  }

  @Override
  public void onFailure(ApiException apiException) {
    TaskExecutor.getInstance().post(new NicknameFailureTask(this, apiException));
  }

  @Override
  public void onSuccess(String responseBody) {
    TaskExecutor.getInstance().post(new NicknameSuccessTask(this, responseBody));
  }
}
