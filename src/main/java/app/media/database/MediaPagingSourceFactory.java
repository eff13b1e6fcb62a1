package app.media.database;

public class MediaPagingSourceFactory extends j.q.e_2.a<Integer, MediaItem> {
    public final MediaDaoImpl dao;
    public final j.t.l_2 roomSql;

    public MediaPagingSourceFactory(MediaDaoImpl dao, j.t.l_2 roomSql) {
        this.dao = dao;
        this.roomSql = roomSql;
    }

    @Override
    public j.q.e_2 a() {
        return new MediaPagingSource(this, this.dao.database, this.roomSql, false, "Media");
    }
}
