package app.media.database;

public class MediaPagingSourceReplicaFactory extends j.q.e_2.a<Integer, MediaItem> {
    public final MediaDaoImpl dao;
    public final j.t.l_2 roomSql;

    public MediaPagingSourceReplicaFactory(MediaDaoImpl dao, j.t.l_2 roomSql) {
        this.dao = dao;
        this.roomSql = roomSql;
    }

    @Override
    public j.q.e_2 a() {
        return new MediaPagingSourceReplica(this, this.dao.database, this.roomSql, false, "Media");
    }
}
