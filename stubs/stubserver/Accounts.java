/*
 * Part of the stand-in server (see StubServer): the accounts it has issued, in memory.
 */
package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Accounts {
    public static class Account {
        public final String userId;
        public final String openId;
        public volatile String token;
        public volatile String loginType;
        public volatile String nickname;
        public volatile String mobile;
        /** Whether the account passed real-name verification. */
        public volatile boolean verified;

        Account(String userId, String openId, String token, String loginType) {
            this.userId = userId;
            this.openId = openId;
            this.token = token;
            this.loginType = loginType;
        }
    }

    private final AtomicLong nextId = new AtomicLong(10001);
    private final Map<String, Account> byOpenId = new ConcurrentHashMap<>();

    /** Issues a new account of the given login type with a fresh user id, open id and token. */
    public Account create(String loginType) {
        long id = nextId.getAndIncrement();
        Account account = new Account(String.valueOf(id), "open_" + id, newToken(), loginType);
        account.nickname = "player" + id;
        byOpenId.put(account.openId, account);
        return account;
    }

    public Account byOpenId(String openId) {
        return openId == null ? null : byOpenId.get(openId);
    }

    public Account byUserId(String userId) {
        for (Account account : byOpenId.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
