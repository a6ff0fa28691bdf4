/*
 * Sends two account requests over HttpClient: a nickname query and a nickname update. Each one
 * first calls checkSdkReady, which reports -204 and stops when the SDK is not initialized. It then
 * builds the common parameters from the app id, the package, the stored user id and the open id.
 * Responses go to TokenResponseCallback or NicknameResponseCallback, which post the parsing to
 * TaskExecutor. After a successful update, the success task calls updateLocalNickname to write the
 * name to the stored user.
 */
package app.login.impl.api;

import app.login.AgreementUrls;
import app.login.impl.data.UserProfile;
import app.login.listener.RequestCallback;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.model.User;
import login.appdata.LoginAppData;
import net.obderia.BasicNameValue;
import net.obderia.HttpClient;

import java.util.ArrayList;
import java.util.List;

/** 账号相关网络请求 */
public class AccountApi extends SdkReadyChecker {

  /**
   * Builds a new mutable list on each call, so fetchNickname can append its extra nickname pair
   * without touching other requests.
   */
  private List<BasicNameValue> buildCommonParams(
          String appId, String pkg, String token, String openId) {
    List<BasicNameValue> params = new ArrayList<>();
    params.add(new BasicNameValue("app_id", appId));
    params.add(new BasicNameValue("package", pkg));
    params.add(new BasicNameValue("token", token));
    params.add(new BasicNameValue("open_id", openId));
    return params;
  }

  /** 将昵称写入本地保存的用户 */
  final void updateLocalNickname(String nickname) {
    // Exceptions while reading or saving the stored user are swallowed, and with no stored user
    // nothing is written.
    try {
      User user = LoginAppData.getInstance().getUser();
      if (user != null) {
        user.nickname = nickname;
        LoginAppData.getInstance().updateUser(user, true);
      }
    } catch (Exception ignore) {
    }
  }

  /**
   * 获取用户昵称
   *
   * @param packageName 包名
   * @param callback    回调
   */
  public void fetchAccessToken(String packageName, RequestCallback<String> callback) {
    // A true result means the -204 error has already been delivered, so the request is not sent.
    if (checkSdkReady(callback)) return;
    // The token parameter carries the stored user id.
    List<BasicNameValue> basicNameValues = buildCommonParams(
            GameSdk.getInstance().getAppId(),
            packageName,
            LoginAppData.getInstance().getUserId(),
            LoginAppData.getInstance().getOpenId()
    );
    try {
      HttpClient.getInstance().request(
              AgreementUrls.NICKNAME_QUERY_URL, basicNameValues,
              new TokenResponseCallback(this, callback)
      );
    } catch (Exception exception) {
      // Only exceptions thrown while starting the request land here; HTTP failures arrive through
      // the response callback's onFailure.
      callback.onError(-202, exception.getMessage());
    }
  }

  /**
   * 更新用户昵称
   *
   * @param packageName 包名
   * @param userName    用户昵称
   * @param callback    回调
   */
  public void fetchNickname(
          String packageName, String userName, RequestCallback<UserProfile> callback) {
    if (checkSdkReady(callback)) return;
    List<BasicNameValue> basicNameValues = buildCommonParams(
            GameSdk.getInstance().getAppId(),
            packageName,
            LoginAppData.getInstance().getUserId(),
            LoginAppData.getInstance().getOpenId()
    );
    // Appended after the four common pairs, so it goes out as the fifth parameter.
    basicNameValues.add(new BasicNameValue("nickname", userName));
    try {
      HttpClient.getInstance().request(
              AgreementUrls.NICKNAME_UPDATE_URL, basicNameValues,
              new NicknameResponseCallback(this, callback, userName)
      );
    } catch (Exception exception) {
      callback.onError(-202, exception.getMessage());
    }
  }
}
