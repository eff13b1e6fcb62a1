/*
 * Shows paged MediaItem rows as cells that display a thumbnail, icons and a checkbox. Each bind
 * loads the thumbnail with Glide and attaches click, long-click and checkbox listeners that
 * capture the holder and that bind's item. It then shows or hides the watermark, play icon,
 * overlay and checkbox based on the item's typeName and the adapter's selectionMode. Selection
 * state lives in selectionMode and selectedVideos, which the owner sets. The holder exposes the
 * adapter, so listeners read those fields and callbacks at click time rather than at bind time.
 */
package e.a.a.a.a.pager.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.media.database.MediaItem
import com.bumptech.glide.Glide
import androidx.paging.PagedListAdapter
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

/**
 * The callbacks are reached through holder.adapter by the listener classes; VideoLongClickListener
 * calls onItemLongClick only outside selection mode.
 */
class VideoListAdapter(val context: Context, val onItemClick: (MediaItem) -> Unit, val onItemLongClick:(video: MediaItem) -> Unit, val onCheckClick:(video: MediaItem) -> Unit) :
    PagedListAdapter<MediaItem, RecyclerView.ViewHolder>(VideoDiffCallback()) {

    init {
        // Stable ids come from getItemId, so RecyclerView can keep each view tied to the same
        // mediaId across PagedList updates.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates VideoViewHolder, so this cast holds.
        holder as VideoViewHolder
        // Placeholders not yet loaded are null; the bind then returns early, and a recycled cell
        // keeps whatever a previous item set on it.
        val video = getItem(position) ?: return
        val ivCover = holder.itemView.findViewById<ImageView>(R.id.ivMediaCover)
        Glide.with(holder.itemView)
            .load(video.thumbnailUrl)
            .into(ivCover)
        // Listeners are set again on every bind because holders are recycled; each new listener
        // captures this bind's video.
        holder.itemView
            .findViewById<ConstraintLayout>(R.id.rootLayout)
            .setOnClickListener(VideoClickListener(0, holder, video))
        holder.itemView
            .findViewById<ConstraintLayout>(R.id.rootLayout)
            .setOnLongClickListener(VideoLongClickListener( holder, video))
        holder.itemView
            .findViewById<AppCompatCheckBox>(R.id.checkBox)
            .setOnClickListener(VideoClickListener(1, holder, video))
        // contentEquals is an exact, case-sensitive match, so only typeName "Video" shows the
        // watermark icon.
        if (video.typeName.contentEquals("Video")) {
            holder.itemView
                .findViewById<ImageView>(R.id.ivWatermark)?.apply {
                    visibility = View.VISIBLE
                }
        } else {
            holder.itemView
                .findViewById<ImageView>(R.id.ivWatermark)?.apply {
                    visibility = View.GONE
                }
        }

        // In selection mode the play icon is hidden and the overlay and checkbox are shown,
        // whatever the type.
        if (selectionMode) {
            holder.itemView
                .findViewById<ImageView>(R.id.ivPlay)
                .apply {
                    visibility = View.GONE
                }
            holder.itemView
                .findViewById<View>(R.id.ivOverlay)
                .apply {
                visibility = View.VISIBLE
            }
            holder.itemView
                .findViewById<AppCompatCheckBox>(R.id.checkBox)
                .apply {
                    visibility = View.VISIBLE
                }
            // contains uses MediaItem equality, so an item with changed fields no longer counts as
            // selected.
            holder.itemView
                .findViewById<AppCompatCheckBox>(R.id.checkBox).isChecked =
                selectedVideos.contains(video)
        } else {
            // Outside selection mode only "Thumbnail" items hide the play icon; every other type
            // shows it.
            if (video.typeName.contentEquals("Thumbnail")) {
                holder.itemView
                    .findViewById<ImageView>(R.id.ivPlay)
                    ?.apply {
                        visibility = View.GONE
                    }
            } else {
                holder.itemView
                    .findViewById<ImageView>(R.id.ivPlay)
                    ?.apply {
                        visibility = View.VISIBLE
                    }
            }
            holder.itemView
                .findViewById<AppCompatCheckBox>(R.id.checkBox)
                .apply {
                    visibility = View.GONE
                }

            holder.itemView
                .findViewById<View>(R.id.ivOverlay)
                .apply {
                    visibility = View.GONE
                }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return VideoViewHolder(context, LayoutInflater.from(context).inflate(R.layout.video_item, parent, false))
    }

    override fun getItemId(position: Int): Long {
        // mediaId doubles as the stable id, so two rows with the same mediaId would be treated as
        // one item.
        val item = getItem(position) as MediaItem

        return item.mediaId
    }

    /**
     * Setting these does not redraw rows by itself; visible cells reflect new values only after
     * they are bound again.
     */
    var selectionMode = false
    var selectedVideos = listOf<MediaItem>()
    inner class VideoViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
        // Lets listeners that hold only the holder reach the outer adapter's state and callbacks.
        val adapter: VideoListAdapter get() = this@VideoListAdapter
    }
}
