/*
 * Parses the nickname-update response. When a data object is present, it builds a UserProfile with
 * the server's nickname, delivers it, and then saves the requested nickname locally. When data is
 * missing or the JSON is malformed, it reports -202.
 */
package app.login.impl.api;

import app.login.impl.data.UserProfile;
import org.json.JSONException;
import org.json.JSONObject;

class NicknameSuccessTask implements Runnable {

  final NicknameResponseCallback owner;
  final String response;

  NicknameSuccessTask(NicknameResponseCallback owner, String response) {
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
        UserProfile profile = new UserProfile();
        profile.nickname = dataObject.optString("nickname");
        owner.callback.onSuccess(profile);
        // Runs after onSuccess and stores the nickname the caller sent, not the one parsed from
        // the response.
        owner.api.updateLocalNickname(owner.nickname);
      } else {
        owner.callback.onError(-202, message);
      }
    } catch (JSONException e) {
      owner.callback.onError(-202, e.getMessage());
    }
  }
}
