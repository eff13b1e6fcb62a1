/*
 * Declares the Media queries: the two listings return Paging DataSource factories that produce
 * pages of MediaItem, and writes and lookups are suspend functions called from coroutines.
 */
package app.media.database

import androidx.paging.DataSource

/**
 * The DAO of the `Media` table.
 */
interface MediaItemSource {
    fun selectAllMedia(): DataSource.Factory<Int, MediaItem>

    fun searchByDownloadType(type: String): DataSource.Factory<Int, MediaItem>

    suspend fun insert(media: MediaItem)

    suspend fun delete(media: MediaItem)

    suspend fun deleteByIds(ids: Array<Long>)

    suspend fun findMediaByItemInfoIdAndTypeName(itemInfoId: String, typeName: String): List<MediaItem>

    suspend fun findMediaByDownloadUrl(url: String): MediaItem?
}
