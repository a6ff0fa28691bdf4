/*
 * Drives the SDK end to end under Robolectric, as a user would. A stub server stands in for the
 * backend, and the SDK is started against its base URL. The test then walks the privacy screen,
 * the permission screen and a guest login in that fixed order. Every wait goes through waitFor,
 * because Robolectric runs posted work only when the main looper is idled. nextScreen takes each
 * started screen from the application's shadow. The login result is routed back by hand at the
 * end.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ss.union.game.sdk.ActivityResultDispatcher;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.GameSdkInitializer;
import com.ss.union.game.sdk.GameSdkPrefs;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.fragment.PermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import game.applog.internal.GameSdkConfig;
import login.appdata.LoginAppData;
import stubserver.StubServer;

/**
 * The host's part, with Robolectric as the host app: starts the server replacement, starts the
 * SDK against it, answers the privacy screen and the permission request as a user would, and
 * prints what the SDK did. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The Robolectric application; the SDK is started with it and nextScreen reads the activities
     * it starts from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Must run before init, since its base URL is what every SDK request address is built
        // from; it stays up until the end of the test.
        StubServer server = StubServer.start();
        System.out.println("server replacement at " + server.baseUrl());
        GameSdkInitializer.init(app, new GameSdkConfig("example_app", server.baseUrl(), true));

        Intent privacy = nextScreen();
        System.out.println("privacy screen shown: " + privacy.getBooleanExtra("privacy", false));
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click; it is built from the captured intent because Robolectric only records the
        // start.
        InitActivity screen = Robolectric.buildActivity(InitActivity.class, privacy).setup().get();
        // Looked up by name because the id lives in the SDK's resources; agreeing lets start-up
        // move on to the permission screen that nextScreen then waits for.
        screen.findViewById(id(screen, "lg_privacy_agree")).performClick();

        Intent permissions = nextScreen();
        String[] asked = permissions.getStringArrayExtra("permissions");
        System.out.println("permissions asked: " + String.join(", ", asked));
        screen = Robolectric.buildActivity(InitActivity.class, permissions).setup().get();
        // One PERMISSION_GRANTED per asked name, so three names give three GRANTED entries,
        // matching the asked array position by position.
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        ((PermissionFragment) screen.getFragmentManager().findFragmentByTag("permission"))
                .onRequestPermissionsResult(1, asked, granted);

        // The option request to the stub server answers off the test thread, so this polls instead
        // of checking once.
        waitFor(GameSdk::isInitialized);
        System.out.println("SDK initialised: " + GameSdk.isInitialized() + ", app id " + GameSdk.getInstance().getAppId());
        System.out.println("user store ready: " + LoginAppData.isInitialized()
                + ", last user: " + LoginAppData.getInstance().getUser());
        System.out.println("option config: primary age group " + GameSdkPrefs.getInstance().getPrimaryAgeGroup()
                + ", secondary " + GameSdkPrefs.getInstance().getSecondaryAgeGroup()
                + ", real-name video enabled " + GameSdkPrefs.getInstance().getRealNameVideoConfig().enable);

        // The host opens the login screen for a result; the user taps the guest login and confirms
        // the reminder.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array so the lambda can store the returned intent; it stays null until the
        // forwarded result reaches the callback.
        Intent[] result = new Intent[1];
        new ActivityResultDispatcher(host).addResultCallback(
                new Intent(host, MobileActivity.class).putExtra("index", MobileActivity.PAGE_LOGIN),
                (requestCode, resultCode, data) -> result[0] = data);
        // The shadow records the start instead of running it; its intent is reused to build the
        // login page.
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        MobileActivity page = Robolectric.buildActivity(MobileActivity.class, login).setup().get();
        Thread.sleep(600); // a new page ignores taps for half a second
        page.findViewById(ResourceHelper.getInstance().getId("id", "lg_btn_guest_login")).performClick();
        // A ProgressDialog may be the latest dialog while the login runs; the wait skips it and
        // stops at the next alert dialog, the reminder whose positive button is tapped.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // GameSdk.dispatchResult sets the result before finishing, so once finishing the page's
        // result code and intent can be read.
        waitFor(page::isFinishing);
        // Robolectric does not hand the page's result to the host by itself; this does, so the
        // dispatcher's callback fills result[0].
        shadowOf(host).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        User user = (User) result[0].getSerializableExtra("user");
        System.out.println("login screen returned " + result[0].getStringExtra("result_code")
                + ", error code " + result[0].getIntExtra("error_code", 0) + ", user " + user.toJson());
        server.stop();
    }

    /**
     * Each call consumes one recorded start, so successive calls return the screens in the order
     * they were started.
     */
    private Intent nextScreen() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * getIdentifier searches the app package's id resources and gives 0 when the name is not
     * there.
     */
    private static int id(InitActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Lets the main looper run (Robolectric runs its posts only when asked) until done. */
    private static void waitFor(BooleanSupplier done) {
        // Gives up after ten seconds without throwing, so a condition that never holds lets the
        // test go on and fail at its next step.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 10 ms, running posts due by then; the real sleep
            // gives background threads such as the HTTP client time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
