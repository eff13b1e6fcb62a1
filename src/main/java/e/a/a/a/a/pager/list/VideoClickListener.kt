package e.a.a.a.a.pager.list

import android.view.View
import app.media.database.MediaItem

/**
 * 0: the cell (opens the media, or in selection mode toggles its selection), 1: the cell's check box (toggles it).
 */
class VideoClickListener(private val index: Int, private val holder: VideoListAdapter.VideoViewHolder, private val video: MediaItem) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val adapter = holder.adapter
        when {
            index == 0 && !adapter.selectionMode -> adapter.onItemClick(video)
            adapter.selectedVideos.contains(video) -> adapter.onCheckClick(video)
            else -> adapter.onItemLongClick(video)
        }
    }
}
