/*
 * Deletes one MediaItem by its id through the DAO's shared deletion adapter inside a transaction,
 * and resolves to Unit.
 */
package app.media.database;

import androidx.room.EntityDeletionOrUpdateAdapter;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class MediaDeleteTask implements Callable {
    public final MediaDaoImpl dao;
    public final MediaItem media;

    public MediaDeleteTask(MediaDaoImpl dao, MediaItem media) {
        this.dao = dao;
        this.media = media;
    }

    @Override
    public Object call() throws Exception {
        this.dao.database.beginTransaction();
        try {
            EntityDeletionOrUpdateAdapter<MediaItem> adapter = this.dao.deletionAdapter;
            MediaItem item = this.media;
            adapter.handle(item);
            // This line is reached only if handle did not throw, so endTransaction commits here
            // and rolls back otherwise.
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
