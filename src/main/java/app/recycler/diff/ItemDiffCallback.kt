package app.recycler.diff

import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil
import app.media.database.MediaItem

/**
 * Diffs a window of two paged lists; old positions are shifted by oldOffset, new positions by the
 * new list's own positionOffset.
 */
class ItemDiffCallback(
    private val oldList: PagedList<MediaItem>,
    private val oldOffset: Int,
    private val newList: PagedList<MediaItem>,
    private val callback: DiffUtil.ItemCallback<MediaItem>,
    private val newOffset: Int,
    private val extraOffset: Int
) : DiffUtil.Callback() {
    // newOffset and extraOffset hold the old and the new list sizes
    override fun getOldListSize() = newOffset

    override fun getNewListSize() = extraOffset

    /**
     * Items match on localUri; the old item's localUri must not be null or this throws.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        //true if the two items represent the same object - usually business logic ID attribute of the class
        val oldItem: Any?
        val newItem: Any?
        oldItem = oldList[oldItemPosition + oldOffset]
        // The newOffset argument is used only as a size, never as an index shift.
        newItem = newList[newItemPosition + newList.positionOffset]
        // compare only the local URI
        var areItemsTheSame = when {
            //the same instance is always the same item
            oldItem === newItem -> true
            //if either of the items is null, their IDs can't be compares, so they're definitely not same
            oldItem == null || newItem == null -> false
            //both items are MediaItems; they represent the same object if their local URIs match
            else -> (oldItem as MediaItem).localUri!!.contentEquals((newItem as MediaItem).localUri)
        }
        return areItemsTheSame;
    }

    /**
     * Items whose mediaId matches count as unchanged, so edits to other fields don't trigger a
     * rebind.
     */
    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        //returns true if the two items have the same data
        val oldItem: Any?
        val newItem: Any?
        oldItem = oldList[oldItemPosition + oldOffset]
        newItem = newList[newItemPosition + newList.positionOffset]
        // compare the media ids
        return when {
            oldItem === newItem -> true
            // PagedList returns null for placeholders that are not loaded yet.
            oldItem == null || newItem == null -> false
            else -> (oldItem as MediaItem).mediaId == (newItem as MediaItem).mediaId
        }
    }

    /**
     * A null payload makes the adapter rebind the whole item instead of applying a partial update.
     */
    override fun getChangePayload(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Any? {
        //no change payload is produced
        val oldItem = oldList[oldItemPosition + oldOffset]
        val newItem = newList[newItemPosition + newList.positionOffset]
        return null
    }

}
