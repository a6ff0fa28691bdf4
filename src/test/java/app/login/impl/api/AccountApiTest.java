/*
 * Tests AccountApi's two calls against stub-server accounts. A signed-in guest gets its nickname
 * back, and fetchNickname changes the nickname both on the server and in the stored user. A stored
 * user id that matches no account gets code 401 and leaves the account alone, and calls before
 * start-up get -204. signIn starts the SDK and stores a user tied to a new server account; Result
 * records one callback and then sets done, which await polls.
 */
package app.login.impl.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.login.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.impl.data.UserProfile;
import app.login.listener.RequestCallback;
import login.appdata.LoginAppData;
import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    static class Result<T> implements RequestCallback<T> {
        /**
         * done is volatile and set last in each callback, so the polling test sees value or code
         * once done reads true.
         */
        volatile boolean done;
        T value;
        int code;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            done = true;
        }
    }

    /** Starts the SDK with a stored user for a new server account, whose user id is userId. */
    private static Accounts.Account signIn(String userId) {
        TestSdk.startSdk();
        Accounts.Account account = TestSdk.server().accounts.create("GUEST");
        User user = new User();
        // A null userId uses the account's own id; any other value, such as "not-the-user", stores
        // a mismatched id together with the account's real openId.
        user.userId = userId == null ? account.userId : userId;
        user.openId = account.openId;
        user.loginType = "GUEST";
        LoginAppData.getInstance().updateUser(user, true);
        return account;
    }

    private static <T> Result<T> await(Result<T> result) {
        TestSdk.waitFor("account api result", () -> result.done);
        return result;
    }

    @Test
    public void nicknameComesBackAndUpdateIsStored() {
        Accounts.Account account = signIn(null);
        Result<String> query = new Result<>();
        new AccountApi().fetchAccessToken("com.example.game", query);
        assertEquals(account.nickname, await(query).value);

        Result<UserProfile> update = new Result<>();
        new AccountApi().fetchNickname("com.example.game", "Hero", update);
        assertEquals("Hero", await(update).value.nickname);
        // Checks that the change reached three places: the returned profile, the server-side
        // account and the user held by LoginAppData.
        assertEquals("Hero", account.nickname);
        assertEquals("Hero", LoginAppData.getInstance().getUser().nickname);
    }

    @Test
    public void serverRefusalPassesItsCode() {
        Accounts.Account account = signIn("not-the-user");
        String before = account.nickname;
        Result<UserProfile> update = new Result<>();
        new AccountApi().fetchNickname("com.example.game", "Hero", update);
        // The mismatched user id makes the server refuse with 401; value stays null and the
        // account's nickname is unchanged.
        assertEquals(401, await(update).code);
        assertNull(update.value);
        assertEquals(before, account.nickname);
    }

    @Test
    public void beforeStartUpGivesMinus204() {
        TestSdk.reset();
        Result<String> query = new Result<>();
        new AccountApi().fetchAccessToken("com.example.game", query);
        // Read without waiting, so the error callback must run before fetchAccessToken returns.
        assertEquals(-204, query.code);
    }
}
