/*
 * Part of the stand-in server (see StubServer): sign-in. Guest, auto (token), third-party-code and
 * phone login, binding a signed-in account to a third-party account or a phone, the captcha of a
 * first phone login and real-name verification; plus the code issuing of the third-party sign-in
 * stand-in and the agreement pages.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class LoginEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer server) {
        final Accounts accounts = server.accounts;
        final Map<String, String[]> authCodes = new ConcurrentHashMap<>(); // code -> {third-party user, scope}
        final Map<String, String> authUsers = new ConcurrentHashMap<>(); // third-party user -> open id
        final Map<String, String> phones = new ConcurrentHashMap<>(); // phone -> open id
        final Map<String, String> captchas = new ConcurrentHashMap<>(); // phone -> captcha asked for

        // The third-party sign-in service: a one-time code for its user (a new user when none is given).
        server.handle("/oauth/authorize", request -> {
            String user = request.param("auth_user");
            if (isEmpty(user)) {
                user = "u_" + Accounts.newToken().substring(0, 12);
            }
            String code = Accounts.newToken();
            authCodes.put(code, new String[]{user, String.valueOf(request.param("scope"))});
            return StubServer.success(new JSONObject().put("code", code).put("auth_user", user));
        });
        server.handle("/login/guest", request -> StubServer.success(userJson(accounts.create("GUEST"))));
        server.handle("/login/auto", request -> {
            Accounts.Account account = accounts.byUserId(request.param("user_id"));
            if (account == null || !account.token.equals(request.param("token"))) {
                return StubServer.error(10001, "token invalid");
            }
            return StubServer.success(userJson(account));
        });
        server.handle("/login/third_party", request -> {
            String[] grant = authCodes.remove(String.valueOf(request.param("code")));
            if (grant == null) {
                return StubServer.error(1202, "authorization code invalid");
            }
            Accounts.Account account = accounts.byOpenId(authUsers.get(grant[0]));
            if (account == null) {
                account = accounts.create("DOUYIN_AUTH");
                authUsers.put(grant[0], account.openId);
            }
            return StubServer.success(userJson(account).put("scope", new JSONArray(grant[1].split(","))));
        });
        server.handle("/bind/third_party", request -> {
            Accounts.Account account = signedIn(accounts, request);
            String[] grant = authCodes.remove(String.valueOf(request.param("code")));
            if (account == null) {
                return StubServer.error(10001, "token invalid");
            } else if (grant == null) {
                return StubServer.error(1202, "authorization code invalid");
            } else if (authUsers.putIfAbsent(grant[0], account.openId) != null) {
                return StubServer.error(1201, "this third-party account already has a game account");
            }
            account.loginType = "DOUYIN_AUTH";
            return StubServer.success(userJson(account));
        });
        // The first login of a number needs the captcha it was last sent; later ones pass at once.
        server.handle("/login/phone", request -> {
            String phone = String.valueOf(request.param("mobile"));
            if (!phone.matches("1\\d{10}")) {
                return StubServer.error(1204, "invalid phone number");
            }
            if (!phones.containsKey(phone)) {
                String captcha = request.param("captcha");
                if (isEmpty(captcha)) {
                    return captchaError(1101, "captcha required", newCaptcha(captchas, phone));
                }
                if (!captcha.equalsIgnoreCase(captchas.get(phone))) {
                    return captchaError(1102, "captcha wrong", newCaptcha(captchas, phone));
                }
                captchas.remove(phone);
                Accounts.Account account = accounts.create("MOBILE_PHONE");
                account.mobile = phone;
                phones.put(phone, account.openId);
            }
            return StubServer.success(userJson(accounts.byOpenId(phones.get(phone))));
        });
        server.handle("/login/captcha", request -> {
            String phone = String.valueOf(request.param("mobile"));
            if (!captchas.containsKey(phone)) {
                return StubServer.error(1103, "no captcha was asked for this number");
            }
            return StubServer.success(new JSONObject().put("ticket", newCaptcha(captchas, phone)));
        });
        server.handle("/bind/phone", request -> {
            Accounts.Account account = signedIn(accounts, request);
            String phone = String.valueOf(request.param("mobile"));
            if (account == null) {
                return StubServer.error(10001, "token invalid");
            } else if (!phone.matches("1\\d{10}")) {
                return StubServer.error(1204, "invalid phone number");
            } else if (phones.putIfAbsent(phone, account.openId) != null) {
                return StubServer.error(1203, "this number already has a game account");
            }
            account.mobile = phone;
            account.loginType = request.param("login_type");
            return StubServer.success(userJson(account));
        });
        server.handle("/account/realname", request -> {
            Accounts.Account account = signedIn(accounts, request);
            if (account == null) {
                return StubServer.error(10001, "token invalid");
            } else if (isEmpty(request.param("name")) || !validIdNumber(String.valueOf(request.param("id_number")))) {
                return StubServer.error(1205, "name or id number invalid");
            }
            account.verified = true;
            return StubServer.success(userJson(account));
        });
        server.handle("/agreement/", request -> new StubServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body><h1>" + request.path.substring(11) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    private static Accounts.Account signedIn(Accounts accounts, StubServer.Request request) {
        Accounts.Account account = accounts.byOpenId(request.param("open_id"));
        return account != null && account.token.equals(request.param("token")) ? account : null;
    }

    /** The account as User.fromJson reads it, under "user". */
    private static JSONObject userJson(Accounts.Account account) throws JSONException {
        JSONObject user = new JSONObject()
                .put("user_id", account.userId)
                .put("open_id", account.openId)
                .put("name", account.nickname)
                .put("nickname", account.nickname)
                .put("token", account.token)
                .put("mobile", account.mobile)
                .put("login_type", account.loginType)
                .put("is_verified", account.verified)
                .put("is_bound", !"GUEST".equals(account.loginType));
        return new JSONObject().put("user", user);
    }

    private static String newCaptcha(Map<String, String> captchas, String phone) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder captcha = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            captcha.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        captchas.put(phone, captcha.toString());
        return captcha.toString();
    }

    /** An error that carries the captcha to answer: the ticket, which the captcha dialog shows. */
    private static StubServer.Reply captchaError(int code, String message, String ticket) throws JSONException {
        JSONObject data = new JSONObject().put("error_code", code).put("error_msg", message).put("ticket", ticket);
        return StubServer.json(200, new JSONObject().put("message", "error").put("status", code).put("data", data));
    }

    /** An 18-character resident id number with its ISO 7064 MOD 11-2 check character. */
    private static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
