package game.applog.internal;

import org.json.JSONArray;

/**
 * A debug event: its json is uploaded as it is, without storage.
 */
public class DebugEvent {
    public JSONArray json;
}
