package app.media.database;

import android.database.Cursor;

import j.b.k.s_2;

import java.util.ArrayList;
import java.util.List;

public class MediaPagingSourceReplica extends j.t.r.a<MediaItem> {

    public MediaPagingSourceReplica(MediaPagingSourceReplicaFactory factory, j.t.j_2 database, j.t.l_2 query, boolean inTransaction, String... tables) {
        super(database, query, inTransaction, tables);
    }

    @Override
    public List<MediaItem> h(Cursor cursor) {
        int idColumn = s_2.k0(cursor, "id");
        int downloadUrlColumn = s_2.k0(cursor, "downloadUrl");
        int localUriColumn = s_2.k0(cursor, "localUri");
        int typeNameColumn = s_2.k0(cursor, "typeName");
        int itemInfoIdColumn = s_2.k0(cursor, "itemInfoId");
        int thumbnailUrlColumn = s_2.k0(cursor, "thumbnailUrl");
        int createdAtColumn = s_2.k0(cursor, "createdAt");
        ArrayList<MediaItem> arrayList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            arrayList.add(new MediaItem(cursor.getLong(idColumn), cursor.getString(downloadUrlColumn), cursor.getString(localUriColumn), cursor.getString(typeNameColumn), cursor.getString(itemInfoIdColumn), cursor.getString(thumbnailUrlColumn), cursor.getLong(createdAtColumn)));
        }
        return arrayList;
    }
}
