/*
 * Implements the media DAO over a Room database. Writes and single-row or list lookups are wrapped
 * in Callable task objects and passed to CoroutinesRoom.execute together with the caller's
 * continuation. The two listing queries return paging factories that build limit/offset data
 * sources instead. The insertion and deletion adapters built in the constructor are shared state
 * read by the insert and delete tasks. Each lookup acquires its own RoomSQLiteQuery, and the task
 * or factory it is handed to owns it from then on.
 */
package app.media.database;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.room.coroutines.CoroutinesRoom;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class MediaDaoImpl implements MediaItemSource {
    public final RoomDatabase database;
    public final EntityDeletionOrUpdateAdapter<MediaItem> deletionAdapter;
    public final EntityInsertionAdapter<MediaItem> insertionAdapter;

    public MediaDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds the seven MediaItem fields in the column order of the INSERT below, and binds each
        // null String field as SQL NULL instead of passing it to bindString.
        this.insertionAdapter = new EntityInsertionAdapter<MediaItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, MediaItem value) {
                statement.bindLong(1, value.mediaId);
                String str = value.downloadUrl;
                if (str == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, str);
                }
                String str2 = value.localUri;
                if (str2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, str2);
                }
                String str3 = value.typeName;
                if (str3 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, str3);
                }
                String str4 = value.itemInfoId;
                if (str4 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, str4);
                }
                String str5 = value.thumbnailUrl;
                if (str5 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, str5);
                }
                statement.bindLong(7, value.createdAt);
            }

            @Override
            public String createQuery() {
                // nullif turns a mediaId of 0 into NULL, so SQLite assigns a new autoincrement id.
                // Any other id, say 5, replaces the existing row 5 because of OR REPLACE.
                return "INSERT OR REPLACE INTO `Media` (`id`,`downloadUrl`,`localUri`,`typeName`,`itemInfoId`,`thumbnailUrl`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        // Deletes match on the primary key only, so the mediaId is the only field of the passed
        // item that matters.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MediaItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, MediaItem value) {
                statement.bindLong(1, value.mediaId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `Media` WHERE `id` = ?";
            }
        };
        new AtomicBoolean(false);
    }

    @Override
    public DataSource.Factory<Integer, MediaItem> selectAllMedia() {
        // Newest rows come first by createdAt, and the query has no placeholders, so it is
        // acquired with 0 arguments.
        return new MediaPagingSourceFactory(this, RoomSQLiteQuery.acquire("SELECT * FROM Media ORDER BY createdAt DESC", 0));
    }

    @Override
    public DataSource.Factory<Integer, MediaItem> searchByDownloadType(String type) {
        // Uses the same ordering as selectAllMedia but keeps only one typeName, bound to the
        // single placeholder at index 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Media WHERE typeName = ? ORDER BY createdAt DESC", 1);
        query.bindString(1, type);
        return new MediaPagingSourceReplicaFactory(this, query);
    }

    @Override
    public Object insert(MediaItem media, Continuation<? super Unit> continuation) {
        // The flag is true for the three write calls and false for the two read queries below.
        return CoroutinesRoom.INSTANCE.execute(database, true, new MediaInsertTask(this, media), continuation);
    }

    @Override
    public Object delete(MediaItem media, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.INSTANCE.execute(database, true, new MediaDeleteTask(this, media), continuation);
    }

    @Override
    public Object deleteByIds(Long[] ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.INSTANCE.execute(database, true, new MediaDeleteByIds(this, ids), continuation);
    }

    @Override
    public Object findMediaByItemInfoIdAndTypeName(String itemInfoId, String typeName, Continuation<? super List<MediaItem>> continuation) {
        // The arguments fill the two placeholders in order, itemInfoId first, and the resulting
        // list is empty when nothing matches.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Media WHERE itemInfoId = ? AND typeName = ?", 2);
        query.bindString(1, itemInfoId);
        query.bindString(2, typeName);
        return CoroutinesRoom.INSTANCE.execute(database, false, new MediaListQuery(this, query), continuation);
    }

    @Override
    public Object findMediaByDownloadUrl(String url, Continuation<? super MediaItem> continuation) {
        // Resolves to the first matching row, or to null when no row has this downloadUrl.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Media WHERE downloadUrl = ?", 1);
        query.bindString(1, url);
        return CoroutinesRoom.INSTANCE.execute(database, false, new MediaFirstQuery(this, query), continuation);
    }
}
