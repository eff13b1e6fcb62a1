package app.media.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase_Impl;

public class MediaDatabaseCallback extends j.t.k_2.a {
    public final TiktokDatabase_Impl database;

    public MediaDatabaseCallback(TiktokDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void a(j.v.a.b db) {
        ((j.v.a.f.a) db).e.execSQL("CREATE TABLE IF NOT EXISTS `Media` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadUrl` TEXT NOT NULL, `localUri` TEXT NOT NULL, `typeName` TEXT NOT NULL, `itemInfoId` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        j.v.a.f.a sqlDatabase = (j.v.a.f.a) db;
        sqlDatabase.e.execSQL("CREATE INDEX IF NOT EXISTS `index_Media_itemInfoId` ON `Media` (`itemInfoId`)");
        sqlDatabase.e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        sqlDatabase.e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '881fbb393443849bc8a3186fe07a0ed1')");
    }

    @Override
    public j.t.k_2.b b(j.v.a.b db) {
        HashMap<String, j.t.s.c.a> columns = new HashMap<>(7);
        columns.put("id", new j.t.s.c.a("id", "INTEGER", true, 1, null, 1));
        columns.put("downloadUrl", new j.t.s.c.a("downloadUrl", "TEXT", true, 0, null, 1));
        columns.put("localUri", new j.t.s.c.a("localUri", "TEXT", true, 0, null, 1));
        columns.put("typeName", new j.t.s.c.a("typeName", "TEXT", true, 0, null, 1));
        columns.put("itemInfoId", new j.t.s.c.a("itemInfoId", "TEXT", true, 0, null, 1));
        columns.put("thumbnailUrl", new j.t.s.c.a("thumbnailUrl", "TEXT", true, 0, null, 1));
        columns.put("createdAt", new j.t.s.c.a("createdAt", "INTEGER", true, 0, null, 1));
        HashSet<j.t.s.c.b> foreignKeys = new HashSet<>(0);
        HashSet<j.t.s.c.d> indices = new HashSet<>(1);
        indices.add(new j.t.s.c.d("index_Media_itemInfoId", false, Arrays.asList("itemInfoId")));
        j.t.s.c expected = new j.t.s.c("Media", columns, foreignKeys, indices);

        // Read the table as it exists on disk
        j.v.a.f.a sqlDatabase = (j.v.a.f.a) db;
        Cursor columnCursor = sqlDatabase.e(new j.v.a.a("PRAGMA table_info(`Media`)"));
        HashMap<String, j.t.s.c.a> foundColumns = new HashMap<>();
        try {
            if (columnCursor.getColumnCount() > 0) {
                int nameIndex = columnCursor.getColumnIndex("name");
                int typeIndex = columnCursor.getColumnIndex("type");
                int notNullIndex = columnCursor.getColumnIndex("notnull");
                int primaryKeyIndex = columnCursor.getColumnIndex("pk");
                int defaultValueIndex = columnCursor.getColumnIndex("dflt_value");
                while (columnCursor.moveToNext()) {
                    String name = columnCursor.getString(nameIndex);
                    String type = columnCursor.getString(typeIndex);
                    boolean notNull = columnCursor.getInt(notNullIndex) != 0;
                    int primaryKeyPosition = columnCursor.getInt(primaryKeyIndex);
                    String defaultValue = columnCursor.getString(defaultValueIndex);
                    foundColumns.put(name, new j.t.s.c.a(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                }
            }
        } finally {
            columnCursor.close();
        }

        HashSet<j.t.s.c.b> foundForeignKeys = new HashSet<>();
        Cursor foreignKeyCursor = sqlDatabase.e(new j.v.a.a("PRAGMA foreign_key_list(`Media`)"));
        try {
            int idIndex = foreignKeyCursor.getColumnIndex("id");
            int seqIndex = foreignKeyCursor.getColumnIndex("seq");
            int tableIndex = foreignKeyCursor.getColumnIndex("table");
            int onDeleteIndex = foreignKeyCursor.getColumnIndex("on_delete");
            int onUpdateIndex = foreignKeyCursor.getColumnIndex("on_update");
            List<j.t.s.c.c_2> mappings = j.t.s.c.a(foreignKeyCursor);
            int count = foreignKeyCursor.getCount();
            for (int i = 0; i < count; i++) {
                foreignKeyCursor.moveToPosition(i);
                // Only the first row of each foreign key starts a new entry
                if (foreignKeyCursor.getInt(seqIndex) != 0) {
                    continue;
                }
                int id = foreignKeyCursor.getInt(idIndex);
                ArrayList<String> fromColumns = new ArrayList<>();
                ArrayList<String> toColumns = new ArrayList<>();
                for (j.t.s.c.c_2 mapping : mappings) {
                    if (mapping.e == id) {
                        fromColumns.add(mapping.g);
                        toColumns.add(mapping.h);
                    }
                }
                foundForeignKeys.add(new j.t.s.c.b(foreignKeyCursor.getString(tableIndex), foreignKeyCursor.getString(onDeleteIndex),
                        foreignKeyCursor.getString(onUpdateIndex), fromColumns, toColumns));
            }
        } finally {
            foreignKeyCursor.close();
        }

        Cursor indexCursor = sqlDatabase.e(new j.v.a.a("PRAGMA index_list(`Media`)"));
        HashSet<j.t.s.c.d> foundIndices;
        try {
            int nameIndex = indexCursor.getColumnIndex("name");
            int originIndex = indexCursor.getColumnIndex("origin");
            int uniqueIndex = indexCursor.getColumnIndex("unique");
            if (nameIndex == -1 || originIndex == -1 || uniqueIndex == -1) {
                foundIndices = null;
            } else {
                foundIndices = new HashSet<>();
                while (indexCursor.moveToNext()) {
                    // Only indices created with CREATE INDEX are compared
                    if (!"c".equals(indexCursor.getString(originIndex))) {
                        continue;
                    }
                    j.t.s.c.d index = j.t.s.c.b(sqlDatabase, indexCursor.getString(nameIndex),
                            indexCursor.getInt(uniqueIndex) == 1);
                    if (index == null) {
                        foundIndices = null;
                        break;
                    }
                    foundIndices.add(index);
                }
            }
        } finally {
            indexCursor.close();
        }

        j.t.s.c found = new j.t.s.c("Media", foundColumns, foundForeignKeys, foundIndices);
        if (!expected.equals(found)) {
            return new j.t.k_2.b(false, "Media(velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.Media).\n Expected:\n" + expected + "\n Found:\n" + found);
        }
        return new j.t.k_2.b(true, null);
    }
}
