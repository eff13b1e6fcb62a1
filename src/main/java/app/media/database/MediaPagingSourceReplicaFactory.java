/*
 * Builds a new MediaPagingSourceReplica over the shared filtered query on every request from the
 * paging library, observing the Media table with the transaction flag off.
 */
package app.media.database;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

public class MediaPagingSourceReplicaFactory extends DataSource.Factory<Integer, MediaItem> {
    public final MediaDaoImpl dao;
    public final RoomSQLiteQuery roomSql;

    public MediaPagingSourceReplicaFactory(MediaDaoImpl dao, RoomSQLiteQuery roomSql) {
        this.dao = dao;
        this.roomSql = roomSql;
    }

    @Override
    public DataSource<Integer, MediaItem> create() {
        return new MediaPagingSourceReplica(this, this.dao.database, this.roomSql, false, "Media");
    }
}
