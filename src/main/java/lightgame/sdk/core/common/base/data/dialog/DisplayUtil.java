package lightgame.sdk.core.common.base.data.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * Dialog helpers of the SDK's screens.
 */
public class DisplayUtil {
    /** A forced dialog cannot be dismissed by back or an outside tap. */
    public static AlertDialog.Builder createDialogBuilder(Context context, boolean force) {
        return new AlertDialog.Builder(context).setCancelable(!force);
    }

    /** The loading dialog of the login pages, dark in the night theme. */
    public static ProgressDialog createLoadingDialog(Activity activity, boolean dark) {
        return new ProgressDialog(activity, dark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK
                : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    /** The message shown for an error the server or the network gave without one. */
    public static int getErrorStringId(int code) {
        String name;
        switch (code) {
            case -12:
                name = "ss_error_no_network";
                break;
            case -1:
                name = "ss_error_network";
                break;
            default:
                name = "ss_error_unknown";
                break;
        }
        return ResourceHelper.getInstance().getId("string", name);
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
