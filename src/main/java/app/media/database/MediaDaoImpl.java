package app.media.database;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaDaoImpl implements MediaItemSource {
    public final j.t.j_2 database;
    public final j.t.d<MediaItem> deletionAdapter;
    public final j.t.e_2<MediaItem> insertionAdapter;

    public MediaDaoImpl(j.t.j_2 database) {
        this.database = database;
        this.insertionAdapter = new j.t.e_2<MediaItem>(database) {
            @Override
            public void d(j.v.a.f.f statement, MediaItem value) {
                statement.e.bindLong(1, value.mediaId);
                String str = value.downloadUrl;
                if (str == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, str);
                }
                String str2 = value.localUri;
                if (str2 == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, str2);
                }
                String str3 = value.typeName;
                if (str3 == null) {
                    statement.e.bindNull(4);
                } else {
                    statement.e.bindString(4, str3);
                }
                String str4 = value.itemInfoId;
                if (str4 == null) {
                    statement.e.bindNull(5);
                } else {
                    statement.e.bindString(5, str4);
                }
                String str5 = value.thumbnailUrl;
                if (str5 == null) {
                    statement.e.bindNull(6);
                } else {
                    statement.e.bindString(6, str5);
                }
                statement.e.bindLong(7, value.createdAt);
            }

            @Override
            public String b() {
                return "INSERT OR REPLACE INTO `Media` (`id`,`downloadUrl`,`localUri`,`typeName`,`itemInfoId`,`thumbnailUrl`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new j.t.d<MediaItem>(database) {
            @Override
            public void d(j.v.a.f.f statement, MediaItem value) {
                statement.e.bindLong(1, value.mediaId);
            }

            @Override
            public String b() {
                return "DELETE FROM `Media` WHERE `id` = ?";
            }
        };
        new AtomicBoolean(false);
    }
}
