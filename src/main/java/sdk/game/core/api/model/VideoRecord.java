package sdk.game.core.api.model;

/**
 * A promotion video to download: its record id and where to fetch it from.
 */
public class VideoRecord {
    private final int recId;
    private final String url;

    public VideoRecord(int recId, String url) {
        this.recId = recId;
        this.url = url;
    }

    public int getRecId() {
        return recId;
    }

    public String getUrl() {
        return url;
    }
}
