/*
 * Describes one downloaded media file as a row of the Media table, indexed on itemInfoId, and
 * makes it Parcelable so an item can travel in an Intent extra. writeToParcel and
 * CREATOR.createFromParcel must agree on field order and nullability, so any field added, removed
 * or reordered has to change in both.
 */
package app.media.database

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A downloaded media file: one row of the `Media` table.
 */
@Entity(tableName = "Media", indices = [Index("itemInfoId")])
data class MediaItem(
  @JvmField @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val mediaId: Long,
  @JvmField val downloadUrl: String,
  @JvmField val localUri: String,
  @JvmField val typeName: String?,
  @JvmField val itemInfoId: String,
  @JvmField val thumbnailUrl: String,
  @JvmField val createdAt: Long,
) : Parcelable {
  /**
   * Writes the seven fields in constructor order. typeName is the one nullable field, and
   * writeString accepts a null for it.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(mediaId)
    dest.writeString(downloadUrl)
    dest.writeString(localUri)
    dest.writeString(typeName)
    dest.writeString(itemInfoId)
    dest.writeString(thumbnailUrl)
    dest.writeLong(createdAt)
  }

  /**
   * Returns 0 because the parcel carries only longs and strings, with no file descriptors.
   */
  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<MediaItem> {
      // Reads the fields back in the order writeToParcel wrote them. The `!!` calls hold because
      // those fields are non-null when written. typeName is read without `!!` so a written null
      // comes back as null.
      override fun createFromParcel(source: Parcel) = MediaItem(
        source.readLong(), source.readString()!!, source.readString()!!, source.readString(),
        source.readString()!!, source.readString()!!, source.readLong()
      )

      // Returns an array of the requested size with every slot null, as Parcelable.Creator
      // requires.
      override fun newArray(size: Int) = arrayOfNulls<MediaItem>(size)
    }
  }
}
