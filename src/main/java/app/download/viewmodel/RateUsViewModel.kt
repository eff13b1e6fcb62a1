/*
 * Sends the user's rating form to Firestore. sendFeedback bundles the feedback text, star count
 * and email with a timestamp and with usage counters read from the app's shared preferences, then
 * writes them all as one document. When the write succeeds, it records the send time in those
 * preferences. When the write fails, the error goes to SendFailureListener.
 */
package app.download.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import app.video.saver.core.util.DownloadStats
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import androidx.lifecycle.viewModelScope
import java.util.Date
import kotlinx.coroutines.launch
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.App

/**
 * ViewModel that sends the user's rating and feedback.
 */
class RateUsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Assigned at the start of each sendFeedback call, so it is already set by the time the
     * success listener runs.
     */
    private var feedbackPrefs: SharedPreferences? = null

    /**
     * Obtained once per ViewModel instance and reused for every send.
     */
    private val firestore: FirebaseFirestore

    init {
        firestore = FirebaseFirestore.getInstance()
    }

    /**
     * Sends feedback, stars and email, together with the app's usage counters, to Firebase Firestore.
     */
    fun sendFeedback(text: String, stars: Int, email: String) {
        // Get shared prefs
        feedbackPrefs = getApplication<App>().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)

        viewModelScope.launch {
        }

        // Counters missing from preferences are sent as 0, and the extracted_count field is filled
        // from the extracted_successfully key. The map is written with set, so a later send from
        // the same installation replaces the earlier document.
        val user = hashMapOf(
            "feedback" to text,
            "email" to email,
            "stars" to stars,
            "updatedAt" to Timestamp(Date()),
            "download_count" to DownloadStats.getDownloadCount(getApplication<Application>()),
            "download_failed" to getApplication<Application>().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE).getLong("download_failed", 0L),
            "download_completed" to getApplication<Application>().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE).getLong("download_completed", 0L),
            "extracted_failed" to getApplication<Application>().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE).getLong("extracted_failed", 0L),
            "extracted_count" to getApplication<Application>().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE).getLong("extracted_successfully", 0L),
            "extracted_from_share_link" to getApplication<Application>().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE).getLong("extracted_from_share_link", 0L),
        )

        // Store the feedback under this installation's instance id
        firestore.collection("feedback").document(FirebaseInstanceId.getInstance().id).set(user)
            .addOnSuccessListener {
                timber.log.Timber.d("Feedback sent!")
                feedbackPrefs?.let {
                    val editor = it.edit()
                    // Stores the time of the last successful send, in milliseconds since the
                    // epoch, in the same preferences file the counters come from.
                    editor.putLong("feedback_sent_time", System.currentTimeMillis())
                    editor.apply()
                }
            }
            .addOnFailureListener(SendFailureListener)
    }
}
