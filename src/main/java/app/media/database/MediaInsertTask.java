/*
 * Inserts or replaces one MediaItem through the DAO's shared insertion adapter inside a
 * transaction, and resolves to Unit.
 */
package app.media.database;

import androidx.room.EntityInsertionAdapter;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class MediaInsertTask implements Callable {
    public final MediaDaoImpl dao;
    public final MediaItem media;

    public MediaInsertTask(MediaDaoImpl dao, MediaItem media) {
        this.dao = dao;
        this.media = media;
    }

    @Override
    public Object call() throws Exception {
        this.dao.database.beginTransaction();
        try {
            EntityInsertionAdapter<MediaItem> adapter = this.dao.insertionAdapter;
            MediaItem item = this.media;
            adapter.insert(item);
            // The transaction is marked successful only after insert returns, so an exception from
            // the adapter rolls it back in the finally block.
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
