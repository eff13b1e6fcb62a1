/*
 * Runs once a download task has finished: it finds the stored media record for the task's URL and
 * binds the fragment's delete and open buttons to that record. The fragment is reached through
 * PasteLinkDownloadListener.outer, both when the method runs and each time a button is clicked.
 */
package app.ui.pastelink

import com.google.android.material.button.MaterialButton
import app.media.database.MediaDaoImpl
import com.galrolio.lib_power_video_playuer.PowerVideoPlayerActivity
import com.liulishuo.okdownload.DownloadTask
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.PasteLinkFragment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.PasteLinkDownloadListener

@Suppress
class DownloadMediaCoroutine(private val fragmentRef: PasteLinkDownloadListener, private val task: DownloadTask) {

    suspend fun run() {
        val fragment = fragmentRef.outer

        // An explicitly detached fragment is skipped.
        if (fragment.isDetached) {
            return
        }
        val activity = fragment.requireActivity()
        val db = TiktokDatabase.getDatabase(activity)
        val mediaDao = db.downloadDao() as MediaDaoImpl
        val mediaList = mediaDao.findMediaByDownloadUrl(task.url)
        // When no record matches the URL, the buttons keep whatever listeners they already had.
        if (mediaList != null) {
            mediaList.let {
                // The handlers read outer again when they are clicked, so they use the fragment as
                // it is at that moment.
                fragmentRef.outer.view?.findViewById<MaterialButton>(R.id.btnDelete)?.setOnClickListener {
                    PasteLinkFragment.accessMediaViewModel(fragmentRef.outer).deleteVideo(mediaList)
                    PasteLinkFragment.accessOnMediaDeleted(fragmentRef.outer)
                }
                fragmentRef.outer.view?.findViewById<MaterialButton>(R.id.btnOpen)?.setOnClickListener {
                    val intent = PowerVideoPlayerActivity.createIntent(fragmentRef.outer.requireActivity(), mediaList.localUri)
                    fragmentRef.outer.startActivity(intent)
                }
            }
        }
    }

}
