/*
 * Helpers that hold no mutable state. Analytics calls go straight to Firebase, and DownloadStats
 * reads the 'tiktok-downloader-fb-ig' preferences, the same file getStorageDir reads its SD-card
 * flag from.
 */
package app.video.saver.core.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.BuildConfig

private val videoUrlPattern = Regex("^https?://(www\\.|m\\.|vm\\.|vt\\.)tiktok\\.com/\\S+$", RegexOption.IGNORE_CASE)

/** True for a TikTok video link (www, m, vm or vt host, http or https). */
fun String.isVideoUrl(): Boolean = videoUrlPattern.matches(trim())

fun logEvent(name: String, bundle: Bundle? = null) = Firebase.analytics.logEvent(name, bundle)

/**
 * The map is flattened to pairs for bundleOf, which throws IllegalArgumentException for a value
 * type a Bundle cannot hold.
 */
fun logEvent(name: String, bundle: Map<String, Any?>) = logEvent(name, bundleOf(*bundle.toList().toTypedArray()))

/**
 * requireContext throws IllegalStateException when the fragment is not attached.
 */
fun Fragment.showToastExt(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()

/** The app's usage counters, kept in its preferences. */
object DownloadStats {
  private fun prefs(context: Context) = context.getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)

  /** Downloads started. */
  fun getDownloadCount(context: Context): Long = prefs(context).getLong("download_count", 0L)

  /** Downloads completed. */
  fun getDownloadTime(context: Context): Long = prefs(context).getLong("download_completed", 0L)
}

/** A rating of 4 stars or more: remembered, and the store page opened. */
class RatingCallback(private val context: Context, private val prefs: SharedPreferences) : (Float) -> Unit {
  /**
   * The rating itself is never read. The flag is saved before the launch, so it stays set even
   * when no store app opens.
   */
  override fun invoke(rating: Float) {
    prefs.edit { putBoolean("rated_us_more_than_4_stars", true) }
    try {
      // NEW_TASK lets a non-Activity context start the activity; without it that call throws.
      context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${BuildConfig.APPLICATION_ID}"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(context, "Couldn't find PlayStore on your device", Toast.LENGTH_SHORT).show()
    }
  }
}
