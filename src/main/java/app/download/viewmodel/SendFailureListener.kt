package app.download.viewmodel

import com.google.android.gms.tasks.OnFailureListener

/**
 * Fired if feedback fails to send.
 */
object SendFailureListener : OnFailureListener {
    /**
     * Only logs: nothing is retried and feedback_sent_time is not updated.
     */
    override fun onFailure(e: Exception) {
        e.printStackTrace()
        timber.log.Timber.d("Cannot send your feedback!")
    }
}
