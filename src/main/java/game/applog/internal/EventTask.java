package game.applog.internal;

/**
 * Asks the LogReaper to upload the stored events.
 */
public class EventTask extends Task {
}
