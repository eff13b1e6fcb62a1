package app.media.database;

import java.util.concurrent.Callable;

public class MediaInsertTask implements Callable {
    public final MediaDaoImpl dao;
    public final MediaItem media;

    public MediaInsertTask(MediaDaoImpl dao, MediaItem media) {
        this.dao = dao;
        this.media = media;
    }

    @Override
    public Object call() throws Exception {
        this.dao.database.c();
        try {
            j.t.e_2 adapter = this.dao.insertionAdapter;
            MediaItem item = this.media;
            // Acquire the shared statement, bind and insert, then release it
            j.v.a.f.f statement = adapter.a();
            try {
                adapter.d(statement, item);
                statement.f.executeInsert();
            } catch (Throwable th) {
                adapter.c(statement);
                throw th;
            }
            if (statement == adapter.c) {
                adapter.a.set(false);
            }
            this.dao.database.i();
            return q.m_2.a;
        } finally {
            this.dao.database.e();
        }
    }
}
