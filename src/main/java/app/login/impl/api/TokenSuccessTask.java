/*
 * Parses the nickname-query response and delivers data.nickname as a plain string. When data is
 * absent, the top-level message goes out with code -202. A JSON parse error is also reported as
 * -202, carrying the exception's message.
 */
package app.login.impl.api;

import org.json.JSONException;
import org.json.JSONObject;

class TokenSuccessTask implements Runnable {

  final TokenResponseCallback owner;
  final String response;

  TokenSuccessTask(TokenResponseCallback owner, String response) {
    this.owner = owner;
    this.response = response;
  }

  @Override
  public void run() {
    try {
      JSONObject json = new JSONObject(response);
      String message = json.optString("message");
      JSONObject dataObject = json.optJSONObject("data");
      if (dataObject != null) {
        String nickName = dataObject.optString("nickname");
        owner.callback.onSuccess(nickName);
      } else {
        owner.callback.onError(-202, message);
      }
    } catch (JSONException e) {
      owner.callback.onError(-202, e.getMessage());
    }
  }
}
