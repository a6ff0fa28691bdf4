package game.applog.internal;

/**
 * Work for the LogReaper.
 */
public abstract class Task {
}
