package game.applog.internal;

/**
 * Asks the LogReaper to upload the stored events, or, for an ad event, which is not stored, that
 * event itself.
 */
public class EventTask extends Task {
    public Event event;
}
