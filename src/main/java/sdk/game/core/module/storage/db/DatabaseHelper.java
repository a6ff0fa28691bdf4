/*
 * Creates the SDK's SQLite database with an event table and a download table, and hands out one
 * DownloadDao over it that is rebuilt only when a different application context object is passed.
 */
package sdk.game.core.module.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import game.applog.internal.DownloadDao;

/**
 * The SDK's one SQLite database: the stored events (and the download records).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lg_game_sdk.db";
    private static final int DB_VERSION = 1;

    private static Context daoContext;
    private static DownloadDao dao;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** The DAO over the database of this application. */
    public static synchronized DownloadDao getDownloadDao(Context context) {
        Context app = context.getApplicationContext();
        // Calls from any activity of the same app resolve to the same application context, so they
        // share one DAO. A new helper and DAO are made only when that context object changes.
        if (dao == null || daoContext != app) {
            daoContext = app;
            dao = new DownloadDao(new DatabaseHelper(app));
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DownloadDao.TABLE_EVENT + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, tag TEXT, label TEXT, "
                + "value INTEGER, ext_value INTEGER, ext_json TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE " + DownloadDao.TABLE_DOWNLOAD + " ("
                + "rec_id INTEGER PRIMARY KEY, url TEXT, downloaded INTEGER DEFAULT 0, path TEXT)");
    }

    /**
     * There is only version 1, so no upgrade runs. Raising DB_VERSION alone would leave existing
     * tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
