package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.ads.InterstitialAdManager
import app.ads.NativeAdManager
import com.bumptech.glide.Glide
import com.liulishuo.okdownload.OkDownload
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase

/** Shared by the tests: the app's preferences, the main looper's clock, and the app's singletons reset after a test. */
object TestSupport {
  val app: Context get() = ApplicationProvider.getApplicationContext()

  val prefs get() = app.getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)

  fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

  /** Runs the main looper until [done] holds, letting background threads (Room, OkHttp, OkDownload) work. */
  fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(20)
      shadowOf(Looper.getMainLooper()).idle()
    }
  }

  /** Robolectric keeps static state between tests: drop the singletons bound to the finished test's application. */
  fun reset() {
    TiktokDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let { field ->
      (field.get(null) as TiktokDatabase?)?.close()
      field.set(null, null)
    }
    InterstitialAdManager.instance = null
    NativeAdManager.instance = null
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    Glide.tearDown()
    OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
  }
}
