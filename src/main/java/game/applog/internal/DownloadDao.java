package game.applog.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import sdk.game.core.api.model.VideoRecord;

/**
 * Access to the SDK's database: the events waiting for upload (and the download records).
 */
public class DownloadDao {
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_DOWNLOAD = "download";

    private final SQLiteOpenHelper helper;

    public DownloadDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Stores the event; returns its row id, or -1 when the insert fails. */
    public long insertEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("category", event.category);
        values.put("tag", event.tag);
        values.put("label", event.label);
        values.put("value", event.value);
        values.put("ext_value", event.extValue);
        values.put("ext_json", event.extJson);
        values.put("timestamp", event.timestamp);
        return helper.getWritableDatabase().insert(TABLE_EVENT, null, values);
    }

    /** The stored events, oldest first. */
    public List<Event> queryEvents() {
        List<Event> events = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE_EVENT, new String[]{"id", "category",
                "tag", "label", "value", "ext_value", "ext_json", "timestamp"}, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                Event event = new Event();
                event.id = c.getLong(0);
                event.category = c.getString(1);
                event.tag = c.getString(2);
                event.label = c.getString(3);
                event.value = c.getLong(4);
                event.extValue = c.getLong(5);
                event.extJson = c.getString(6);
                event.timestamp = c.getLong(7);
                events.add(event);
            }
        }
        return events;
    }

    /** Deletes the stored events up to this row id (the ones uploaded). */
    public int deleteEvents(long maxId) {
        return helper.getWritableDatabase().delete(TABLE_EVENT, "id <= ?", new String[]{String.valueOf(maxId)});
    }

    /** Records the videos to download; a video already recorded keeps its record. */
    public void insertRecords(List<VideoRecord> videos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (VideoRecord video : videos) {
            ContentValues values = new ContentValues();
            values.put("rec_id", video.getRecId());
            values.put("url", video.getUrl());
            db.insertWithOnConflict(TABLE_DOWNLOAD, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** How many records of this video are marked downloaded. */
    public int queryDownloadCount(int recId) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_DOWNLOAD
                + " WHERE rec_id = ? AND downloaded = 1", new String[]{String.valueOf(recId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Marks the video downloaded (or not) to this path; returns the number of rows changed. */
    public int updateDownloadStatus(int recId, boolean downloaded, String path) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded ? 1 : 0);
        values.put("path", path);
        return helper.getWritableDatabase().update(TABLE_DOWNLOAD, values, "rec_id = ?",
                new String[]{String.valueOf(recId)});
    }
}
