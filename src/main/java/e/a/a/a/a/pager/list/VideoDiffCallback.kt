/*
 * Lets DiffUtil match items by mediaId, then compare contents by MediaItem equality to decide
 * whether to rebind.
 */
package e.a.a.a.a.pager.list

import androidx.recyclerview.widget.DiffUtil
import app.media.database.MediaItem

class VideoDiffCallback: DiffUtil.ItemCallback<MediaItem>() {
    override fun areItemsTheSame(oldItem: MediaItem, newItem: MediaItem): Boolean {
        return oldItem.mediaId == newItem.mediaId
    }

    override fun areContentsTheSame(oldItem: MediaItem, newItem: MediaItem): Boolean {
        return oldItem == newItem
    }

}
