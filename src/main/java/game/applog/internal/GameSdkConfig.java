package game.applog.internal;

/**
 * What the host passes to GameSdkInitializer.init: its app id, the server base URL the SDK talks
 * to, and whether debug logging is on.
 */
public class GameSdkConfig {
    private final String appId;
    private final String serverUrl;
    private final boolean debug;

    public GameSdkConfig(String appId, String serverUrl, boolean debug) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.debug = debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isDebug() {
        return debug;
    }
}
