package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.ads.InterstitialAdManager
import app.ads.NativeAdManager
import app.util.getStorageDir
import com.bumptech.glide.Glide
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.OkDownloadProvider
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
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

  /** The test's TikTok and media hosts: the app's links reach it through the JVM's proxy settings. */
  fun proxiedServer(route: (path: String) -> MockResponse?) = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestLine.split(' ')[1].replace(Regex("^http://[^/]+"), "")
        val response = route(path) ?: MockResponse().setResponseCode(404)
        // OkDownload probes with HEAD: answer it with headers only, as a real server does
        return if (request.method != "HEAD") response else MockResponse().setHeader("Content-Length", response.getBody()?.size ?: 0)
      }
    }
    start()
    System.setProperty("http.proxyHost", hostName)
    System.setProperty("http.proxyPort", port.toString())
  }

  fun MockWebServer.stopProxied() {
    System.clearProperty("http.proxyHost")
    System.clearProperty("http.proxyPort")
    shutdown()
  }

  /** What a device gives OkDownload and Robolectric does not (its provider started, free space), and storage permissions. */
  fun readyToDownload() {
    Robolectric.setupContentProvider(OkDownloadProvider::class.java)
    ShadowStatFs.registerStats(getStorageDir(app), 1000, 1000, 1000)
    shadowOf(app as Application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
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
