package ext.game.base.login.core.action;

/**
 * Result codes of login page actions.
 */
public enum LoginActionType {
    /** The switch-account page was closed (a cancelled login or bind is -1004). */
    CANCEL_SWITCH(-1005);

    private final int value;

    LoginActionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
