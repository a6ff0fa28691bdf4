/*
 * Stand-in for the carrier one-click phone login SDK (configured by CarrierConfig.configJson): as
 * the carrier would, it answers the number of the device's own line (TelephonyManager's line 1
 * number) when one of the configured carriers is enabled. Answers arrive on the main thread.
 */
package login.appdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

public class CarrierLogin {
    public interface Callback {
        void onSuccess(String phone);

        void onFail(int errorCode, String message);
    }

    public static void getPhoneNumber(Context context, String configJson, final Callback callback) {
        String phone = null;
        try {
            JSONObject config = new JSONObject(configJson);
            for (Iterator<String> carriers = config.keys(); carriers.hasNext() && phone == null; ) {
                if (config.getJSONObject(carriers.next()).optInt("is_enable") == 1) {
                    phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                }
            }
        } catch (Exception ignore) {
            // A bad config or no permission to read the number: no number.
        }
        final String number = phone;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(number)) {
                callback.onFail(-1, "no phone number from the carrier");
            } else {
                callback.onSuccess(number);
            }
        });
    }
}
