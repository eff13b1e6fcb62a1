/*
 * Drives Room's open helper for the Media table. It creates the table, its itemInfoId index and
 * Room's master table, and it checks on open that the table on disk matches the expected columns
 * and index. It also drops the table when asked and forwards create and open events to the owning
 * database. The expected schema in onValidateSchema must stay in step with createAllTables,
 * because any difference in type, nullability, primary key or index fails validation.
 */
package app.media.database;

import android.database.Cursor;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase_Impl;

public class MediaDatabaseCallback extends RoomOpenHelper.Delegate {
    public final TiktokDatabase_Impl database;

    public MediaDatabaseCallback(TiktokDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // Every column is NOT NULL, and id is an AUTOINCREMENT primary key, which is why an insert
        // that binds 0 through nullif receives a fresh id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Media` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadUrl` TEXT NOT NULL, `localUri` TEXT NOT NULL, `typeName` TEXT NOT NULL, `itemInfoId` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        SupportSQLiteDatabase sqlDatabase = db;
        sqlDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_Media_itemInfoId` ON `Media` (`itemInfoId`)");
        // Room's master table stores the schema identity hash that Room compares when it opens the
        // database.
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        sqlDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '881fbb393443849bc8a3186fe07a0ed1')");
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap<String, TableInfo.Column> columns = new HashMap<>(7);
        // The arguments are name, SQL type, notNull, primary key position, default value and how
        // the column was created. Only id has a primary key position, 1; every other column has 0.
        columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", true, 0, null, 1));
        columns.put("localUri", new TableInfo.Column("localUri", "TEXT", true, 0, null, 1));
        columns.put("typeName", new TableInfo.Column("typeName", "TEXT", true, 0, null, 1));
        columns.put("itemInfoId", new TableInfo.Column("itemInfoId", "TEXT", true, 0, null, 1));
        columns.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, 1));
        columns.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> indices = new HashSet<>(1);
        // A non-unique index on itemInfoId, matching the CREATE INDEX in createAllTables.
        indices.add(new TableInfo.Index("index_Media_itemInfoId", false, Arrays.asList("itemInfoId")));
        TableInfo expected = new TableInfo("Media", columns, foreignKeys, indices);

        // Read the table as it exists on disk
        TableInfo found = TableInfo.read(db, "Media");
        if (!expected.equals(found)) {
            // On a mismatch this returns false, with both table descriptions in the message so the
            // differing column or index can be seen.
            return new RoomOpenHelper.ValidationResult(false, "Media(velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.Media).\n Expected:\n" + expected + "\n Found:\n" + found);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Media`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // Lets the owning database run its registered creation callbacks.
        database.dispatchOnCreate(db);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        database.dispatchOnOpen(db);
    }
}
