/*
 * Reports a failure with a numeric code and a message.
 */
package app.login.listener;

public interface StatusCallback {

  void onFailure(int code, String msg);

}
