package app.media.database;

import android.database.Cursor;

import j.b.k.s_2;

import java.util.concurrent.Callable;

public class MediaFirstQuery implements Callable {
    public final MediaDaoImpl dao;
    public final j.t.l_2 query;

    public MediaFirstQuery(MediaDaoImpl dao, j.t.l_2 query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        Cursor cursor = j.t.s.b.a(this.dao.database, this.query, false, null);
        try {
            int idColumn = s_2.k0(cursor, "id");
            int downloadUrlColumn = s_2.k0(cursor, "downloadUrl");
            int localUriColumn = s_2.k0(cursor, "localUri");
            int typeNameColumn = s_2.k0(cursor, "typeName");
            int itemInfoIdColumn = s_2.k0(cursor, "itemInfoId");
            int thumbnailUrlColumn = s_2.k0(cursor, "thumbnailUrl");
            int createdAtColumn = s_2.k0(cursor, "createdAt");
            MediaItem mediaItem = null;
            if (cursor.moveToFirst()) {
                mediaItem = new MediaItem(cursor.getLong(idColumn), cursor.getString(downloadUrlColumn), cursor.getString(localUriColumn), cursor.getString(typeNameColumn), cursor.getString(itemInfoIdColumn), cursor.getString(thumbnailUrlColumn), cursor.getLong(createdAtColumn));
            }
            return mediaItem;
        } finally {
            cursor.close();
            this.query.K();
        }
    }
}
