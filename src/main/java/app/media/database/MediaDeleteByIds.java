package app.media.database;

import java.util.concurrent.Callable;

public class MediaDeleteByIds implements Callable {
    public final MediaDaoImpl dao;
    public final Long[] ids;

    public MediaDeleteByIds(MediaDaoImpl dao, Long[] ids) {
        this.dao = dao;
        this.ids = ids;
    }

    @Override
    public Object call() throws Exception {
        StringBuilder builder = k.a.a.a.a.j("DELETE FROM Media WHERE id IN (");
        int length = this.ids.length;
        // One placeholder per id, separated by commas
        for (int i = 0; i < length; i++) {
            builder.append("?");
            if (i < length - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        j.v.a.f.f statement = this.dao.database.d(builder.toString());
        Long[] values = this.ids;
        int i = 1;
        for (Long l : values) {
            if (l == null) {
                statement.e.bindNull(i);
            } else {
                statement.e.bindLong(i, l.longValue());
            }
            i++;
        }
        this.dao.database.c();
        try {
            statement.a();
            this.dao.database.i();
            return q.m_2.a;
        } finally {
            this.dao.database.e();
        }
    }
}
