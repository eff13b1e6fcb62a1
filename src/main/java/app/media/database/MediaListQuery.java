/*
 * Runs a lookup query and maps every cursor row to a MediaItem. It resolves to a list in cursor
 * order that is empty when nothing matches.
 */
package app.media.database;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class MediaListQuery implements Callable {
    public final MediaDaoImpl dao;
    public final RoomSQLiteQuery query;

    public MediaListQuery(MediaDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // Indexes are resolved by column name once before the loop, and a missing column
            // throws rather than mapping the wrong field.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int downloadUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadUrl");
            int localUriColumn = CursorUtil.getColumnIndexOrThrow(cursor, "localUri");
            int typeNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "typeName");
            int itemInfoIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "itemInfoId");
            int thumbnailUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailUrl");
            int createdAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            // getCount sizes the list to the row count, and moveToNext starts before the first
            // row, so the loop visits each row once.
            ArrayList<MediaItem> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new MediaItem(cursor.getLong(idColumn), cursor.getString(downloadUrlColumn), cursor.getString(localUriColumn), cursor.getString(typeNameColumn), cursor.getString(itemInfoIdColumn), cursor.getString(thumbnailUrlColumn), cursor.getLong(createdAtColumn)));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released even on failure. The released query goes
            // back to Room's pool, so the same task must not be called a second time.
            cursor.close();
            this.query.release();
        }
    }
}
