/*
 * Part of the stand-in server (see StubServer): the account endpoints, nickname query and update.
 */
package stubserver;

import org.json.JSONObject;

class AccountEndpoints {
    static void register(StubServer server) {
        server.handle("/account/nickname/query", request -> {
            Accounts.Account account = signedIn(server, request);
            if (account == null) {
                return rejected(401, "invalid token or open_id");
            }
            return StubServer.success(new JSONObject().put("nickname", account.nickname));
        });
        server.handle("/account/nickname/update", request -> {
            Accounts.Account account = signedIn(server, request);
            if (account == null) {
                return rejected(401, "invalid token or open_id");
            }
            String nickname = request.param("nickname");
            if (nickname == null || nickname.isEmpty()) {
                return rejected(400, "nickname is empty");
            }
            account.nickname = nickname;
            return StubServer.success(new JSONObject().put("nickname", account.nickname));
        });
    }

    /**
     * The account named by open_id, if the request's token matches it. The SDK sends the user id
     * it stored at login as "token", so that is what is checked.
     */
    private static Accounts.Account signedIn(StubServer server, StubServer.Request request) {
        Accounts.Account account = server.accounts.byOpenId(request.param("open_id"));
        String token = request.param("token");
        if (account == null || token == null || !token.equals(account.userId)) {
            return null;
        }
        return account;
    }

    /**
     * A refusal as an HTTP error status: the SDK's account calls read any body with "data" as
     * success, and pass the HTTP status of a failed call on as the error code.
     */
    private static StubServer.Reply rejected(int status, String message) throws Exception {
        return StubServer.json(status, new JSONObject().put("message", message));
    }
}
