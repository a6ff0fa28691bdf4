package game.applog.internal;

/**
 * One logged event; id is its row id once stored.
 */
public class Event {
    public long id;
    public String category;
    public String tag;
    public String label;
    public long value;
    public long extValue;
    public boolean isAd;
    public String extJson;
    public long timestamp;
}
