package e.a.a.a.a.pager.list

import app.media.database.MediaItem
import app.recycler.diff.h

class VideoPagedDiffCallback: h.c<MediaItem>()
