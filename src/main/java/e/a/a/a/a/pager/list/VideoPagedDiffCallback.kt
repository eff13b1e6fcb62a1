/*
 * Declares a paging boundary callback for MediaItem lists that overrides none of its hooks.
 */
package e.a.a.a.a.pager.list

import app.media.database.MediaItem
import androidx.paging.PagedList

class VideoPagedDiffCallback: PagedList.BoundaryCallback<MediaItem>()
