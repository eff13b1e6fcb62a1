/*
 * Pages the typeName-filtered, newest-first Media rows from searchByDownloadType through Room's
 * limit/offset data source. Each page is fetched with LIMIT and OFFSET appended to the query. Any
 * change to the Media table invalidates the source, and the factory then supplies a new one. Its
 * row mapping is identical to MediaPagingSource's.
 */
package app.media.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaPagingSourceReplica extends LimitOffsetDataSource<MediaItem> {

    public MediaPagingSourceReplica(MediaPagingSourceReplicaFactory factory, RoomDatabase database, RoomSQLiteQuery query, boolean inTransaction, String... tables) {
        super(database, query, inTransaction, tables);
    }

    @Override
    public List<MediaItem> convertRows(Cursor cursor) {
        // Runs for every page with a cursor limited to that page. Column indexes come from names,
        // not positions, so an absent column raises an exception instead of silently misreading
        // data.
        int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int downloadUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadUrl");
        int localUriColumn = CursorUtil.getColumnIndexOrThrow(cursor, "localUri");
        int typeNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "typeName");
        int itemInfoIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "itemInfoId");
        int thumbnailUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailUrl");
        int createdAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
        ArrayList<MediaItem> arrayList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            arrayList.add(new MediaItem(cursor.getLong(idColumn), cursor.getString(downloadUrlColumn), cursor.getString(localUriColumn), cursor.getString(typeNameColumn), cursor.getString(itemInfoIdColumn), cursor.getString(thumbnailUrlColumn), cursor.getLong(createdAtColumn)));
        }
        return arrayList;
    }
}
