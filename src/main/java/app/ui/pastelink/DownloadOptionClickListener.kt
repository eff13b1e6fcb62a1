/*
 * Handles a tap on one of the card's two download buttons. It picks the URL, file name and type
 * from the parsed page, stores the URL and file name on the fragment, shows progress, signals that
 * a download has started, and asks the view model to save the row.
 */
package app.ui.pastelink

import android.view.View
import app.video.model.PageProps
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.PasteLinkFragment

/**
 * The card's download buttons: 0 downloads the video (with its watermark), 1 the thumbnail.
 */
class DownloadOptionClickListener(
  private val option: Int,
  private val fragment: PasteLinkFragment,
  private val pageProps: PageProps
) : View.OnClickListener {
  override fun onClick(v: View?) {
    val id = pageProps.videoData.videoData.id
    // Any option other than 0 takes the thumbnail branch. For example, with id "42", option 0
    // gives (playAddr, "42.mp4", "Video") and option 1 gives (first cover, "42.jpg", "Thumbnail").
    // If there is no cover, the thumbnail URL is "".
    val (url, fileName, typeName) = when (option) {
      0 -> Triple(pageProps.itemModule.video.playAddr, "$id.mp4", "Video")
      else -> Triple(pageProps.itemModule.video.cover.firstOrNull() ?: "", "$id.jpg", "Thumbnail")
    }
    // Both fields are set before the progress and start calls below, so the fragment already holds
    // this choice when those calls run.
    fragment.url = url
    fragment.fileName = fileName
    PasteLinkFragment.accessShowProgress(fragment)
    PasteLinkFragment.accessOnDownloadStarted(fragment)
    // The row's thumbnail is the first cover when the page lists one, and otherwise falls back to
    // the download URL itself.
    fragment.viewModel.saveToDatabase(url, id, fileName, typeName, pageProps.itemModule.video.cover.firstOrNull() ?: url)
  }
}
