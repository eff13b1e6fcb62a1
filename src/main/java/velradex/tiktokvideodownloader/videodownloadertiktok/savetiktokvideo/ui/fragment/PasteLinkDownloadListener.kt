/*
 * Reflects a download task's progress in PasteLinkFragment's views, marking the start and showing
 * the result state at the end. Once the task ends, it hands the task to DownloadMediaCoroutine in
 * the fragment's lifecycle scope.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.download.listener.DownloadTaskListener
import app.ui.pastelink.DownloadMediaCoroutine
import com.google.android.material.button.MaterialButton
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import kotlinx.coroutines.launch
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

class PasteLinkDownloadListener(private val fragment: PasteLinkFragment) :
    DownloadTaskListener() {
    /**
     * Exposes the wrapped fragment to code that receives this listener.
     */
    val outer get() = fragment

    /**
     * If the fragment has no view, the safe call leaves the label unchanged.
     */
    override fun taskStart(task: DownloadTask) {
        super.taskStart(task)
        val tvProgress = fragment.view?.findViewById<TextView>(R.id.tvDownloadProgress)
        tvProgress?.text = fragment.getString(R.string.downlading)
    }

    /** Shows the result; once completed, Open and Delete act on the saved media. */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        super.taskEnd(task, cause, realCause)
        // If the view is already gone, the UI updates are skipped and so is the coroutine launch
        // below.
        val view = fragment.view ?: return
        val completed = cause == EndCause.COMPLETED
        view.findViewById<TextView>(R.id.tvDownloadProgress)?.text =
            fragment.getString(if (completed) R.string.download_completed else R.string.download_failed)
        view.findViewById<ProgressBar>(R.id.downloadProgress)?.visibility = View.GONE
        view.findViewById<View>(R.id.btnPause)?.visibility = View.GONE
        view.findViewById<MaterialButton>(R.id.btnOpen)?.visibility = if (completed) View.VISIBLE else View.GONE
        // Delete is shown for both completed and failed downloads, while Open is shown only for
        // completed ones.
        view.findViewById<MaterialButton>(R.id.btnDelete)?.visibility = View.VISIBLE
        // The coroutine runs in the fragment's lifecycleScope, so it is cancelled when the
        // fragment is destroyed.
        fragment.lifecycleScope.launch { DownloadMediaCoroutine(this@PasteLinkDownloadListener, task).run() }
    }
}
