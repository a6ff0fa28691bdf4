package game.applog.internal;

/**
 * Asks the LogReaper to upload one debug event.
 */
public class DebugEventTask extends Task {
    public DebugEvent debugEvent;
}
