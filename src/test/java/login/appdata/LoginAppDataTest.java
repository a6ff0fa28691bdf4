/*
 * Checks what LoginAppData keeps across a restart and what it writes to external storage. setUp
 * starts the SDK, mounts external storage and grants storage permissions so the guest file can be
 * written. One test saves a guest user, login options, an OAID and a login record, builds a new
 * LoginAppData from a HostAppInfo as a restart, and reads them all back. That includes the guest
 * file, whose raw bytes must not show the open id. The other test shows that a non-guest user
 * leaves neither a guest file nor a login record.
 */
package login.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.login.sdk.model.LoginRecord;
import com.ss.union.login.sdk.model.LoginUserData;
import com.ss.union.login.sdk.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.game.sdk.core.host.HostAppInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginAppDataTest {
    private Application app;

    @Before
    public void setUp() {
        TestSdk.startSdk();
        app = RuntimeEnvironment.getApplication();
        // The guest file lives under the external storage directory, so storage is mounted and
        // both permissions are granted before any test writes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void storedUserRecordAndOaidComeBackAfterARestartAndTheGuestFileIsEncrypted() throws Exception {
        LoginAppData data = LoginAppData.getInstance();
        User guest = user("GUEST");
        // user() sets protocolAccepted to true, yet the restarted instance reports false, so that
        // flag is not restored from what is saved here.
        data.updateUser(guest, true);
        data.setLoginOptions(true, false);
        data.setOaid("oaid-42");
        LoginRecord record = new LoginRecord();
        record.user = guest;
        record.autoLogin = true;
        data.saveLoginRecord(app, record);

        // The new instance has only what was saved to go on, so each value read from it shows what
        // was persisted.
        LoginAppData restarted = new LoginAppData(new HostAppInfo(app), 0);
        assertEquals("10001", restarted.getUser().userId);
        assertEquals("tok", restarted.getUser().token);
        assertTrue(restarted.isLoggedIn());
        assertTrue(restarted.isGuest());
        assertTrue(restarted.getUser().autoLogin);
        assertFalse(restarted.getUser().protocolAccepted);
        assertEquals("oaid-42", restarted.getOaid());
        LoginRecord saved = restarted.getLoginRecord(app);
        assertTrue(saved.autoLogin);
        assertEquals("tok", saved.user.token);

        LoginUserData fromSd = restarted.readUserDataFromSd(app);
        assertEquals("open_10001", fromSd.user.openId);
        // The hidden directory under external storage must hold exactly one file, the guest data.
        File[] files = new File(Environment.getExternalStorageDirectory(), ".light_game").listFiles();
        assertEquals(1, files.length);
        // Reading the raw bytes as UTF-8 and finding no open id shows the file is not stored as
        // plain text, while readUserDataFromSd above still recovered that id.
        assertFalse(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("open_10001"));
    }

    @Test
    public void onlyGuestsGoToTheGuestFile() {
        LoginAppData.getInstance().updateUser(user("DOUYIN_AUTH"), true);
        // A third-party user update writes no guest file, and no login record is saved for it
        // either.
        assertNull(LoginAppData.getInstance().readUserDataFromSd(app));
        assertNull(LoginAppData.getInstance().getLoginRecord(app));
    }

    private static User user(String loginType) {
        User user = new User();
        user.userId = "10001";
        user.openId = "open_10001";
        user.token = "tok";
        user.loginType = loginType;
        user.protocolAccepted = true;
        return user;
    }
}
