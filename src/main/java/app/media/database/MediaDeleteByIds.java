/*
 * Deletes every Media row whose id appears in the given array, using one DELETE with an IN list
 * inside a transaction, and resolves to Unit.
 */
package app.media.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class MediaDeleteByIds implements Callable {
    public final MediaDaoImpl dao;
    public final Long[] ids;

    public MediaDeleteByIds(MediaDaoImpl dao, Long[] ids) {
        this.dao = dao;
        this.ids = ids;
    }

    @Override
    public Object call() throws Exception {
        // For three ids the built SQL is DELETE FROM Media WHERE id IN (?,?,?), and the ids are
        // then bound at 1, 2 and 3 in array order.
        StringBuilder builder = new StringBuilder("DELETE FROM Media WHERE id IN (");
        int length = this.ids.length;
        // One placeholder per id, separated by commas
        for (int i = 0; i < length; i++) {
            builder.append("?");
            if (i < length - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        SupportSQLiteStatement statement = this.dao.database.compileStatement(builder.toString());
        Long[] values = this.ids;
        int i = 1;
        for (Long l : values) {
            // A null element is bound as NULL, which matches no row because id IN (NULL) is never
            // true.
            if (l == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, l.longValue());
            }
            i++;
        }
        // If executeUpdateDelete throws, the transaction ends without being marked successful and
        // is rolled back.
        this.dao.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
