/*
 * Handles a long press on a cell by forwarding the item to the adapter's long-click callback,
 * unless selection mode is already active.
 */
package e.a.a.a.a.pager.list

import android.view.View
import app.media.database.MediaItem

class VideoLongClickListener(private val holder: VideoListAdapter.VideoViewHolder, private val video: MediaItem) :
    View.OnLongClickListener {

    override fun onLongClick(p0: View?): Boolean {
        val adapter = holder.adapter

        if (!adapter.selectionMode) {
            adapter.onItemLongClick(video)
        }

        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true
    }
}
