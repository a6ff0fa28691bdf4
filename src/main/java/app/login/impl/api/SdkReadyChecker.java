/*
 * Shared precondition for AccountApi requests: when the SDK is not initialized, it reports -204
 * through the callback and returns true, telling the caller to stop.
 */
package app.login.impl.api;

import app.login.listener.RequestCallback;
import com.ss.union.game.sdk.GameSdk;

/** 有网络请求方法共用的前置检查 */
class SdkReadyChecker {

  /**
   * 检查SDK是否初始化
   *
   * @param callback 回调
   * @return SDK未初始化，返回true
   */
  <T> boolean checkSdkReady(RequestCallback<T> callback) {
    if (!GameSdk.isInitialized()) {
      callback.onError(-204, "SDK还未初始化完成");
      return true;
    }
    return false;
  }
}
