/*
 * Builds a new MediaPagingSource over the shared all-media query each time the paging library asks
 * for one, observing the Media table with the transaction flag off.
 */
package app.media.database;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

public class MediaPagingSourceFactory extends DataSource.Factory<Integer, MediaItem> {
    public final MediaDaoImpl dao;
    public final RoomSQLiteQuery roomSql;

    public MediaPagingSourceFactory(MediaDaoImpl dao, RoomSQLiteQuery roomSql) {
        this.dao = dao;
        this.roomSql = roomSql;
    }

    @Override
    public DataSource<Integer, MediaItem> create() {
        return new MediaPagingSource(this, this.dao.database, this.roomSql, false, "Media");
    }
}
