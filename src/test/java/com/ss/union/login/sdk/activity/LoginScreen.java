package com.ss.union.login.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ss.union.game.sdk.ActivityResultDispatcher;
import com.ss.union.game.sdk.TestSdk;
import com.ss.union.gamecommon.util.ResourceHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper, the host's side of the login screen: starts MobileActivity for a result through
 * ActivityResultDispatcher, clicks its views by name and hands its result back to the host.
 */
public class LoginScreen {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final Intent request;
    public final MobileActivity activity;
    private Intent result;

    public LoginScreen(int page) {
        this(new Intent().putExtra("index", page));
    }

    /** Starts MobileActivity with extras: "index" names the page, the others are the page's own. */
    public LoginScreen(Intent extras) {
        new ActivityResultDispatcher(host).addResultCallback(new Intent(host, MobileActivity.class).putExtras(extras),
                (requestCode, resultCode, data) -> result = data);
        request = shadowOf(host).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(MobileActivity.class, request).setup().get();
    }

    /** Clicks a view by name, past the half second in which a new page ignores taps. */
    public void click(String name) {
        click(activity.findViewById(ResourceHelper.getInstance().getId("id", name)));
    }

    public static void click(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the guest reminder and confirms it. */
    public void confirmPrompt() {
        TestSdk.waitFor("the guest prompt", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the screen finishes; the result the host got. */
    public Intent result() {
        TestSdk.waitFor("the login screen to finish", activity::isFinishing);
        shadowOf(host).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return result;
    }
}
