/*
 * Counts finished downloads by outcome, adding one to a success or failure counter in the app's
 * shared preferences each time a task ends. The other callbacks do no work beyond a debug log on
 * connectStart, and the class is open so subclasses can add behaviour.
 */
package app.download.listener

import android.content.Context
import androidx.core.content.edit
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import timber.log.Timber

open class DownloadTaskListener : DownloadListener2() {
    override fun taskStart(task: DownloadTask) {

    }

    override fun connectStart(
        task: DownloadTask,
        blockIndex: Int,
        requestHeaderFields: MutableMap<String, MutableList<String>>
    ) {
        Timber.d("connectStart")
    }

    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {

    }

    /** Counts the download as completed or failed. */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        // Only EndCause.COMPLETED counts as a success; every other cause, such as a cancel or an
        // error, raises the failed counter.
        val key = if (cause == EndCause.COMPLETED) "download_completed" else "download_failed"
        val prefs = OkDownload.with().context().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)
        // A missing key reads as 0, so the first completed task stores 1; the edit extension
        // applies the change asynchronously by default.
        prefs.edit { putLong(key, prefs.getLong(key, 0L) + 1) }
    }
}
