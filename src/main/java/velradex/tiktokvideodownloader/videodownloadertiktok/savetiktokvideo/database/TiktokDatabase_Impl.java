/*
 * Concrete Room database for the single Media table. Room calls createOpenHelper and
 * createInvalidationTracker while building it. The dispatch methods pass open-helper events to the
 * builder's callbacks, and dispatchOnOpen first stores the database and starts change tracking.
 * The DAO is created lazily, once, and shared.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import app.media.database.MediaDaoImpl;
import app.media.database.MediaDatabaseCallback;
import app.media.database.MediaItemSource;

public final class TiktokDatabase_Impl extends TiktokDatabase {
    private volatile MediaItemSource downloadDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper compares this identity string with the one stored in an existing database
        // and refuses to open it on a mismatch.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new MediaDatabaseCallback(this, 5), "881fbb393443849bc8a3186fe07a0ed1");
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelperCallback)
                .build();
        // The file is created or opened only on the first getWritableDatabase or
        // getReadableDatabase call.
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No views or shadow tables; Media is the only table that can be observed.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Media");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries are allowed.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `Media`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the delete's transaction ends; VACUUM is skipped while an outer
            // transaction is open, since SQLite refuses it there.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MediaItemSource downloadDao() {
        // Double-checked locking on the volatile field: no lock is taken once the field is set,
        // and at most one MediaDaoImpl is created.
        if (downloadDao != null) {
            return downloadDao;
        }
        synchronized (this) {
            if (downloadDao == null) {
                downloadDao = new MediaDaoImpl(this);
            }
            return downloadDao;
        }
    }

    // Called by MediaDatabaseCallback once the database file is created
    public void dispatchOnCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
            for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                mCallbacks.get(i).onCreate(db);
            }
        }
    }

    // Called by MediaDatabaseCallback each time the database is opened
    public void dispatchOnOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
            for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                mCallbacks.get(i).onOpen(db);
            }
        }
    }
}
