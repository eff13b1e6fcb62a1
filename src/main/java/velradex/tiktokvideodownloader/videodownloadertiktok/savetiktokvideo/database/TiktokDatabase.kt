/*
 * Room database with a single MediaItem table, stored in the file velradex.db and reached through
 * downloadDao. getDatabase returns one shared instance per process.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.media.database.MediaItem
import app.media.database.MediaItemSource

@Database(
  entities = [MediaItem::class],
  version = 5,
  exportSchema = false,
)
abstract class TiktokDatabase : RoomDatabase() {
  abstract fun downloadDao(): MediaItemSource

  companion object {
    @Volatile
    private var INSTANCE: TiktokDatabase? = null

    fun getDatabase(context: Context): TiktokDatabase {
      // Double-checked locking: the volatile read skips the lock once the database exists. The
      // second check inside synchronized stops two threads that both saw null from building it
      // twice.
      return INSTANCE ?: synchronized(this) {
        INSTANCE ?: Room.databaseBuilder(
          context.applicationContext,
          TiktokDatabase::class.java,
          "velradex.db",
        ).build().also { INSTANCE = it }
      }
    }
  }
}
