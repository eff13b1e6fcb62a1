package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment

import android.widget.TextView
import app.download.listener.DownloadTaskListener
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R.id as ViewIds
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

class PasteLinkDownloadListener(private val fragment: PasteLinkFragment) :
    DownloadTaskListener() {
    override fun b(task: k.e.a.c) {
        super.b(task)
        val tvProgress = fragment.view?.findViewById<TextView>(ViewIds.tvDownloadProgress)
        tvProgress?.text = fragment.getString(R.string.downlading)
    }

}
