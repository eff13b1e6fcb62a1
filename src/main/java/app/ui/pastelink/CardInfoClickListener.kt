/*
 * Handles a tap on the pasted-video card by checking whether a no-watermark copy of that video is
 * already recorded in the database. If none is found, it asks the fragment's view model for a
 * no-watermark URL, stores the URL and file name on the fragment, starts the download and saves a
 * record. If one is found, the card switches to a downloaded state, with the open and delete
 * buttons bound to that record. All work runs in the fragment's lifecycleScope and reaches the
 * fragment's state through its public fields and its access helpers.
 */
package app.ui.pastelink

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import app.media.database.MediaDaoImpl
import app.video.model.PageProps
import com.galrolio.lib_power_video_playuer.PowerVideoPlayerActivity
import kotlinx.coroutines.launch
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.PasteLinkFragment
import timber.log.Timber
import app.video.saver.core.util.logEvent

@Suppress
class CardInfoClickListener(private val fragment: PasteLinkFragment, private val cardState: PageProps) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.lifecycleScope.launch {
            val activity = fragment.requireActivity()
            val db = TiktokDatabase.getDatabase(activity)
            // The cast throws ClassCastException if downloadDao returns any other implementation.
            val mediaDao = db.downloadDao() as MediaDaoImpl
            // The lookup uses the video id and the type string "VideoNoWatermark", the same pair
            // saved on success below, so a later tap on the same video takes the downloaded
            // branch.
            val mediaList = mediaDao.findMediaByItemInfoIdAndTypeName(
                cardState.videoData.videoData.id,
                "VideoNoWatermark"
            )

            if (mediaList.isEmpty()) {
                PasteLinkFragment.accessShowProgress(fragment)
                fragment.view?.findViewById<TextView>(R.id.tvDownloadProgress)?.text = fragment.getString(R.string.getting_download_link)
                val mainViewModel = fragment.viewModel
                // The arguments are the content URL, a callback for when no URL is found, a
                // callback that receives the URL, and an error handler that ignores errors.
                mainViewModel.fetchVideoNoWatermark(
                    cardState.videoObjectPageProps.videoData.contentUrl,
                    {
                        // This logs whatever URL the fragment already holds, because no URL was
                        // found on this path.
                        val url = fragment.url
                        logEvent(
                            "video_no_logo_not_found",
                            bundle = mapOf(
                                "url" to url
                            )
                        )
                        Timber.d("Video no watermark not found!")
                    },
                    {
                        Timber.d(it)
                        // The URL and file name are set before accessOnDownloadStarted runs, and
                        // the same values are then passed to saveToDatabase.
                        fragment.url = it
                        // For example, a meta name of "clip" gives the file name "clip.mp4".
                        fragment.fileName = "${cardState.videoObjectPageProps.videoData.meta.name}.mp4"
                        val sharedPref = fragment.requireActivity().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)
                        // A missing counter reads as 0, so the first no-watermark download stores
                        // 1.
                        val downloadCount = sharedPref.getLong("download_video_no_logo", 0L)
                        sharedPref.edit().putLong("download_video_no_logo", downloadCount + 1L).apply()
                        logEvent("download_video_no_logo")
                        PasteLinkFragment.accessOnDownloadStarted(fragment)
                        with (cardState.videoData) {
                            // The record is saved with the first cover image, so covers[0] throws
                            // if the cover list is empty.
                            fragment.viewModel.saveToDatabase(
                                it,
                                this.videoData.id,
                                fragment.fileName,
                                "VideoNoWatermark",
                                this.videoData.covers[0]
                            )
                        }

                    },
                    IgnoreErrorHandler
                )
            } else {
                fragment.requireView().findViewById<ScrollView>(R.id.rootLayout)
                    .run {
                        // The transition has to begin before the visibility changes below, so that
                        // they are animated over 250 ms.
                        TransitionManager.beginDelayedTransition(this, fragment.transition.setDuration(250))
                    }

                // Only the first matching record is used, even if several are stored.
                val item = mediaList[0]

                fragment.view?.findViewById<TextView>(R.id.tvDownloadProgress)?.visibility = View.VISIBLE
                fragment.view?.findViewById<TextView>(R.id.tvDownloadProgress)?.text = fragment.getString(R.string.video_downloaded_already)
                fragment.view?.findViewById<Button>(R.id.btnDownloadVideoNoWatermark)?.visibility = View.GONE
                fragment.view?.findViewById<MaterialButton>(R.id.btnDownloadVideo)?.visibility = View.GONE
                fragment.view?.findViewById<MaterialButton>(R.id.btnDownloadThumbnail)?.visibility = View.GONE

                fragment.view?.findViewById<MaterialButton>(R.id.btnDelete)?.visibility = View.VISIBLE
                fragment.view?.findViewById<MaterialButton>(R.id.btnOpen)?.visibility = View.VISIBLE
                // Each click handler captures this record, so delete and open act on it even if
                // the view model changes later.
                fragment.view?.findViewById<MaterialButton>(R.id.btnDelete)?.setOnClickListener {
                    PasteLinkFragment.accessMediaViewModel(fragment).deleteVideo(item)
                    PasteLinkFragment.accessOnMediaDeleted(fragment)
                }
                fragment.view?.findViewById<MaterialButton>(R.id.btnOpen)?.setOnClickListener {
                    val intent =
                        PowerVideoPlayerActivity.createIntent(fragment.requireActivity(), item.localUri)
                    fragment.startActivity(intent)
                }
            }
        }
    }

    /**
     * Passed as the error callback, so a failed fetch gives no log and no message.
     */
    private object IgnoreErrorHandler : (Exception) -> Unit {
        override fun invoke(p1: Exception) {
            /* do nothing */
        }
    }
}
